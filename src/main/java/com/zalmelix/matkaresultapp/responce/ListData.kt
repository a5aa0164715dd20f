/*
 * Maps a list of games at data.result, where each ResultItem gives names and open, close and
 * result values as strings. Every property here has a public setter, so code can build or edit
 * instances directly.
 */
package com.zalmelix.matkaresultapp.responce

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ListData {
    @SerializedName("data")
    var data: Data? = null

    @SerializedName("error")
    var error: Boolean? = null

    @SerializedName("message")
    var message: String? = null

    class Data {
        @SerializedName("result")
        var result: List<ResultItem>? = null

        /**
         * Only ResultItem implements Serializable, so a single item can go into a Bundle or Intent
         * extra, but ListData and Data cannot.
         */
        class ResultItem :
            Serializable {
            @SerializedName("close_time")
            var closeTime: String? = null

            @SerializedName("game_name")
            var gameName: String? = null

            @SerializedName("game_name_hindi")
            var gameNameHindi: String? = null

            @SerializedName("id")
            var id: Int? = null

            @SerializedName("open_next_time")
            var openNextTime: String? = null

            @SerializedName("open_time")
            var openTime: String? = null

            @SerializedName("open_today")
            var openToday: String? = null

            @SerializedName("result")
            var result: String? = null
        }
    }
}
