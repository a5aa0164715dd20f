/*
 * Maps a list of numbers together with min_point and max_point limits, read as data.result and
 * data.minPoint or data.maxPoint. Properties are read-only to Kotlin and stay null when their key
 * is missing.
 */
package com.zalmelix.matkaresultapp.responce

import com.google.gson.annotations.SerializedName

class DigitPanaData {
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
        /**
         * The point limits are strings and need parsing before any amount is compared with them.
         */
        @SerializedName("max_point")
        var maxPoint: String? = null
            private set

        @SerializedName("min_point")
        var minPoint: String? = null
            private set

        @SerializedName("result")
        var result: List<ResultItem>? = null
            private set

        class ResultItem {
            @SerializedName("number")
            var number: Int? = null
                private set
        }
    }
}
