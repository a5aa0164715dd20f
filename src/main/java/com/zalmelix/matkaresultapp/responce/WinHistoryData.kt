/*
 * Maps a win history response whose rows sit at data.result.data. Each row ties a bid date, game
 * and session to the open and close digit and pana, the points and the winning amount. Open digit
 * is String, but open pana and both close values are Any, so each of those three may hold a
 * String, a Double or null depending on the JSON.
 */
package com.zalmelix.matkaresultapp.responce

import com.google.gson.annotations.SerializedName

class WinHistoryData {
    @SerializedName("data")
    val data: Data? = null

    @SerializedName("error")
    val error: Boolean? = null

    @SerializedName("message")
    val message: String? = null

    class Data {
        @SerializedName("result")
        val result: Result? = null

        class Result {
            @SerializedName("data")
            val data: List<ResultItem>? = null

            class ResultItem {
                @SerializedName("bid_date")
                val bidDate: String? = null

                /**
                 * A numeric JSON digit such as 7 is stored here as the Double 7.0, so toString()
                 * gives "7.0", not "7". Check for String first when displaying it.
                 */
                @SerializedName("close_digit")
                val closeDigit: Any? = null

                @SerializedName("close_pana")
                val closePana: Any? = null

                @SerializedName("created_at")
                val createdAt: String? = null

                @SerializedName("game_id")
                val gameId: Int? = null

                @SerializedName("game_name")
                val gameName: String? = null

                @SerializedName("game_type_id")
                val gameTypeId: Int? = null

                @SerializedName("id")
                val id: Int? = null

                /**
                 * Kept as text, not Boolean, so a check must compare against the exact string the
                 * response sends.
                 */
                @SerializedName("is_win")
                val isWin: String? = null

                @SerializedName("open_digit")
                val openDigit: String? = null

                @SerializedName("open_pana")
                val openPana: Any? = null

                @SerializedName("points")
                val points: String? = null

                @SerializedName("result_declare")
                val resultDeclare: String? = null

                @SerializedName("session")
                val session: String? = null

                @SerializedName("tx_id")
                val txId: Int? = null

                @SerializedName("type")
                val type: String? = null

                @SerializedName("updated_at")
                val updatedAt: String? = null

                @SerializedName("user_id")
                val userId: Int? = null

                @SerializedName("wining_amount")
                val winingAmount: String? = null
            }
        }
    }
}
