/*
 * Maps one game's detail, where data.result is a single object holding the id, both names and the
 * open and close times. Setters are private, so Kotlin code only reads what Gson filled, and any
 * missing key leaves its property null.
 */
package com.zalmelix.matkaresultapp.responce

import com.google.gson.annotations.SerializedName

class ListDetailData {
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
        var result: Result? = null
            private set

        class Result {
            /**
             * Times stay plain strings; any parsing into time values is left to callers.
             */
            @SerializedName("close_time")
            var closeTime: String? = null
                private set

            @SerializedName("game_name")
            var gameName: String? = null
                private set

            @SerializedName("game_name_hindi")
            var gameNameHindi: String? = null
                private set

            @SerializedName("id")
            var id: Int? = null
                private set

            @SerializedName("open_time")
            var openTime: String? = null
                private set
        }
    }
}
