/*
 * Holds one bid as six mutable strings, each starting empty rather than null.
 */
package com.zalmelix.matkaresultapp.responce

class Bid {
    var session:String=""
    var open_pana:String=""
    var close_pana:String=""
    var open_digit:String=""
    var close_digit:String=""
    var points:String=""
}
