/*
 * Maps a bid history response through Gson, nested as data.result.data, which is a list with one
 * ResultItem per bid. Setters are private, so only Gson fills the fields and Kotlin callers read
 * them. A missing key leaves its property null, and a null level on that path hides everything
 * below it, so each step needs a null check.
 */
package com.zalmelix.matkaresultapp.responce

import com.google.gson.annotations.SerializedName

class BidHistoryData {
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
            @SerializedName("data")
            var data: List<ResultItem>? = null
                private set

            class ResultItem {
                @SerializedName("bid_date")
                var bidDate: String? = null
                    private set

                /**
                 * closeDigit, closePana and openPana are Any?, so Gson keeps a JSON string as
                 * String, a number as Double and an object as a map. Callers must check the
                 * runtime type before casting, while openDigit is typed String.
                 */
                @SerializedName("close_digit")
                var closeDigit: Any? = null
                    private set

                @SerializedName("close_pana")
                var closePana: Any? = null
                    private set

                @SerializedName("created_at")
                var createdAt: String? = null
                    private set

                /**
                 * Int? fields take JSON integers; a fractional or non-numeric value here makes
                 * Gson throw for the whole response.
                 */
                @SerializedName("game_id")
                var gameId: Int? = null
                    private set

                @SerializedName("game_name")
                var gameName: String? = null
                    private set

                @SerializedName("game_type_id")
                var gameTypeId: Int? = null
                    private set

                @SerializedName("id")
                var id: Int? = null
                    private set

                /**
                 * isWin, points and winingAmount arrive as strings, so any comparison or sum needs
                 * a conversion first.
                 */
                @SerializedName("is_win")
                var isWin: String? = null
                    private set

                @SerializedName("open_digit")
                var openDigit: String? = null
                    private set

                @SerializedName("open_pana")
                var openPana: Any? = null
                    private set

                @SerializedName("points")
                var points: String? = null
                    private set

                @SerializedName("result_declare")
                var resultDeclare: String? = null
                    private set

                @SerializedName("session")
                var session: String? = null
                    private set

                @SerializedName("tx_id")
                var txId: Int? = null
                    private set

                @SerializedName("type")
                var type: String? = null
                    private set

                @SerializedName("updated_at")
                var updatedAt: String? = null
                    private set

                @SerializedName("user_id")
                var userId: Int? = null
                    private set

                @SerializedName("wining_amount")
                var winingAmount: String? = null
                    private set
            }
        }
    }
}
