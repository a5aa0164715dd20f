/*
 * Maps a single user record returned under data.result: profile, address, bank and payment
 * handles, the available balance, and account flags. Many fields are typed Any, so Gson stores
 * whatever arrives there: a String, a Double for any number, a map, a list, or null. Fields typed
 * String accept a JSON string, number or boolean and keep it as text. id must be an integer, or
 * the whole parse fails.
 */
package com.zalmelix.matkaresultapp.responce

import com.google.gson.annotations.SerializedName

class WalletNumberData {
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
            @SerializedName("account_holder_name")
            val accountHolderName: Any? = null

            @SerializedName("account_number")
            val accountNumber: Any? = null

            @SerializedName("address_lane1")
            val addressLane1: Any? = null

            @SerializedName("address_lane2")
            val addressLane2: Any? = null

            @SerializedName("area")
            val area: Any? = null

            @SerializedName("available_balance")
            val availableBalance: String? = null

            @SerializedName("bank_name")
            val bankName: Any? = null

            @SerializedName("betting")
            val betting: String? = null

            @SerializedName("branch_address")
            val branchAddress: Any? = null

            @SerializedName("created_at")
            val createdAt: String? = null

            /**
             * Typed Any, so both a timestamp string and a JSON null parse. For a missing key or
             * null the field stays null.
             */
            @SerializedName("deleted_at")
            val deletedAt: Any? = null

            @SerializedName("device_id")
            val deviceId: String? = null

            @SerializedName("device_token")
            val deviceToken: String? = null

            @SerializedName("district_name")
            val districtName: Any? = null

            @SerializedName("email")
            val email: String? = null

            @SerializedName("email_verified_at")
            val emailVerifiedAt: Any? = null

            @SerializedName("flat_number")
            val flatNumber: Any? = null

            /**
             * Unlike paytmNumber, which is String, this field and phonepayNumber are Any. A
             * numeric JSON value here becomes a Double, so 12345 turns into 12345.0, not digit
             * text. Call toString() only on String values.
             */
            @SerializedName("googlepay_number")
            val googlepayNumber: Any? = null

            @SerializedName("id")
            val id: Int? = null

            @SerializedName("ifsc_code")
            val ifscCode: Any? = null

            @SerializedName("name")
            val name: String? = null

            @SerializedName("password")
            val password: String? = null

            @SerializedName("paytm_number")
            val paytmNumber: String? = null

            @SerializedName("phone_number")
            val phoneNumber: String? = null

            @SerializedName("phonepay_number")
            val phonepayNumber: Any? = null

            @SerializedName("pin_code")
            val pinCode: Any? = null

            @SerializedName("profile_picture")
            val profilePicture: String? = null

            @SerializedName("role")
            val role: String? = null

            @SerializedName("security_pin")
            val securityPin: String? = null

            @SerializedName("state")
            val state: Any? = null

            @SerializedName("status")
            val status: String? = null

            @SerializedName("transfer")
            val transfer: String? = null

            @SerializedName("updated_at")
            val updatedAt: String? = null

            @SerializedName("username")
            val username: String? = null
        }
    }
}
