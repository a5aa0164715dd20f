/*
 * Two texts, both set empty in init, so neither is ever null.
 */
package com.zalmelix.matkaresultapp.responce

class ChartData {
    var text1: String
    var text2: String

    init {
        text1 = ""
        text2 = ""
    }
}
