/*
 * Maps a wallet history response whose list sits two levels deep, at data.result.data, so reaching
 * the rows takes three null-safe steps. Each row records an amount, notes, a request number, a
 * type, and the user and admin ids.
 */
package com.zalmelix.matkaresultapp.responce

import com.google.gson.annotations.SerializedName

class WalletHistoryData {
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
                @SerializedName("admin_id")
                val adminId: Int? = null

                /**
                 * The amount stays as the raw string, e.g. "100.00", so each row must be parsed
                 * before totals can be summed. A JSON number is also accepted and stored as its
                 * text.
                 */
                @SerializedName("amount")
                val amount: String? = null

                @SerializedName("created_at")
                val createdAt: String? = null

                @SerializedName("date")
                val date: String? = null

                @SerializedName("id")
                val id: Int? = null

                @SerializedName("transaction_note")
                val transactionNote: String? = null

                @SerializedName("transfer_note")
                val transferNote: String? = null

                @SerializedName("tx_req_number")
                val txReqNumber: String? = null

                @SerializedName("type")
                val type: String? = null

                @SerializedName("updated_at")
                val updatedAt: String? = null

                @SerializedName("user_id")
                val userId: Int? = null
            }
        }
    }
}
