/*
 * Maps a result chart in which data.result is a list of rows, each with date, left, center, right
 * and color strings. Setters are private, so Kotlin reads only what Gson set, and a missing key
 * leaves null.
 */
package com.zalmelix.matkaresultapp.responce

import com.google.gson.annotations.SerializedName

class ResultChartData {
    @SerializedName("data")
    var data: Data? = null
        private set

    @SerializedName("error")
    var error: Boolean? = null
        private set

    @SerializedName("message")
    var message: String? = null
        private set

    class Data {
        @SerializedName("result")
        var result: List<ResultItem>? = null
            private set

        class ResultItem {
            @SerializedName("center")
            var center: String? = null
                private set

            /**
             * color is kept as raw text, so turning it into a display colour is left to callers.
             */
            @SerializedName("color")
            var color: String? = null
                private set

            @SerializedName("date")
            var date: String? = null
                private set

            @SerializedName("left")
            var left: String? = null
                private set

            @SerializedName("right")
            var right: String? = null
                private set
        }
    }
}
