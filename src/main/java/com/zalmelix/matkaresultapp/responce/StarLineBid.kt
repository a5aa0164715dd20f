/*
 * Three mutable strings, each empty until assigned, with no annotations.
 */
package com.zalmelix.matkaresultapp.responce

class StarLineBid {
    var open_pana: String = ""
    var open_digit:String = ""
    var points:String = ""
}
