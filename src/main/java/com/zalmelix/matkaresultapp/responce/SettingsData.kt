/*
 * Maps a settings response into nested nullable holders: the top level has an error flag and
 * message, data wraps result, and result holds the flat set of contact, payment, limit and
 * maintenance fields. Gson builds each level through its no-argument constructor and then writes
 * each field whose JSON key matches its annotation. A key missing from the response leaves that
 * field null, and keys not listed here are ignored. Callers therefore have to null-check each step
 * of data?.result before reading any field.
 */
package com.zalmelix.matkaresultapp.responce

import com.google.gson.annotations.SerializedName

class SettingsData {
    @SerializedName("data")
    val data: Data? = null

    @SerializedName("error")
    val error: Boolean? = null

    @SerializedName("message")
    val message: String? = null

    /**
     * Holds only result, so a response that has data but no result key gives a Data whose result
     * is null.
     */
    class Data {
        @SerializedName("result")
        val result: Result? = null

        class Result {
            /**
             * Typed Any, so Gson stores whatever the JSON holds: a String for text, a Double for
             * any number, a Boolean, a map or list for nested JSON, or null.
             */
            @SerializedName("account_holder_name")
            val accountHolderName: Any? = null

            @SerializedName("account_id")
            val accountId: Int? = null

            @SerializedName("account_number")
            val accountNumber: Any? = null

            @SerializedName("address")
            val address: String? = null

            @SerializedName("app_link")
            val appLink: String? = null

            @SerializedName("created_at")
            val createdAt: String? = null

            @SerializedName("email_1")
            val email1: String? = null

            @SerializedName("email_2")
            val email2: Any? = null

            @SerializedName("facebook")
            val facebook: Any? = null

            @SerializedName("global_betting")
            val globalBetting: String? = null

            @SerializedName("google_plus")
            val googlePlus: Any? = null

            @SerializedName("google_upi_id")
            val googleUpiId: String? = null

            @SerializedName("id")
            val id: Int? = null

            @SerializedName("ifsc_code")
            val ifscCode: Any? = null

            @SerializedName("instagram")
            val instagram: Any? = null

            /**
             * This is an Int. A JSON value such as "yes" or 1.5 that cannot be read as an int makes
             * Gson throw while parsing, and the whole response is lost.
             */
            @SerializedName("is_maintainence")
            val isMaintainence: Int? = null

            @SerializedName("landline_1")
            val landline1: Any? = null

            @SerializedName("landline_2")
            val landline2: Any? = null

            @SerializedName("latitude")
            val latitude: Any? = null

            @SerializedName("longitude")
            val longitude: Any? = null

            @SerializedName("maintainence_msg")
            val maintainenceMsg: String? = null

            /**
             * The bid limits are String while the deposit, transfer and withdrawal limits below
             * are Int, so a numeric check against min_bid_amount or max_bid_amount has to parse
             * the text first, e.g. "10" to 10.
             */
            @SerializedName("max_bid_amount")
            val maxBidAmount: String? = null

            /**
             * Gson reads an Int from a JSON number or from a quoted whole number such as "500". A
             * fraction such as 500.5 fails the whole parse, the same as for is_maintainence.
             */
            @SerializedName("max_deposit")
            val maxDeposit: Int? = null

            @SerializedName("max_transfer")
            val maxTransfer: Int? = null

            @SerializedName("max_withdrawal")
            val maxWithdrawal: Int? = null

            @SerializedName("min_bid_amount")
            val minBidAmount: String? = null

            @SerializedName("min_deposit")
            val minDeposit: Int? = null

            @SerializedName("min_transfer")
            val minTransfer: Int? = null

            @SerializedName("min_withdrawal")
            val minWithdrawal: Int? = null

            @SerializedName("mobile_number")
            val mobileNumber: String? = null

            @SerializedName("other_upi_id")
            val otherUpiId: String? = null

            @SerializedName("phonepe_upi_id")
            val phonepeUpiId: String? = null

            @SerializedName("share_message")
            val shareMessage: String? = null

            @SerializedName("telegram_number")
            val telegramNumber: String? = null

            @SerializedName("twitter")
            val twitter: Any? = null

            @SerializedName("updated_at")
            val updatedAt: String? = null

            @SerializedName("website")
            val website: String? = null

            @SerializedName("welcome_bonus")
            val welcomeBonus: String? = null

            @SerializedName("whatsapp_number")
            val whatsappNumber: String? = null

            /**
             * Kept as raw text and no time format is parsed here, so comparing the open and close
             * times is up to the caller.
             */
            @SerializedName("withdrawal_close_time")
            val withdrawalCloseTime: String? = null

            @SerializedName("withdrawal_open_time")
            val withdrawalOpenTime: String? = null

            @SerializedName("youtube")
            val youtube: Any? = null
        }
    }
}
