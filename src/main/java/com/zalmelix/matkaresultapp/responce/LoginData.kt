/*
 * Maps the login reply through Gson: error and message at the top level, and the signed-in user's
 * profile under data. Every setter is private, so once Gson has filled an instance it is read-only
 * to Kotlin, and a missing key stays null. DashboardData types the bank and address keys as Any?,
 * while this class types them as String?, so one JSON shape can parse differently in the two
 * classes.
 */
package com.zalmelix.matkaresultapp.responce

import com.google.gson.annotations.SerializedName

/**
 * Login response; user fields sit at data.userDetails. Nearly every field is String?, so a JSON
 * number or object for a field typed String here makes Gson fail or coerce it.
 */
class LoginData {
    @SerializedName("data")
    var data: Data? = null
        private set

    /**
     * error is Boolean?, so a missing key yields null, which matches neither error == true nor
     * error == false.
     */
    @SerializedName("error")
    var error: Boolean? = null
        private set

    @SerializedName("message")
    var message: String? = null
        private set

    /**
     * Data wraps only userDetails, so a reply that lacks that key leaves data non-null but
     * userDetails null.
     */
    class Data {
        @SerializedName("userDetails")
        var userDetails: UserDetails? = null
            private set

        class UserDetails {
            @SerializedName("account_holder_name")
            var accountHolderName: String? = null
                private set

            @SerializedName("account_number")
            var accountNumber: String? = null
                private set

            @SerializedName("address_lane1")
            var addressLane1: String? = null
                private set

            @SerializedName("address_lane2")
            var addressLane2: String? = null
                private set

            @SerializedName("area")
            var area: String? = null
                private set

            /**
             * availableBalance is text, so a balance read from here needs parsing before any
             * arithmetic.
             */
            @SerializedName("available_balance")
            var availableBalance: String? = null
                private set

            @SerializedName("bank_name")
            var bankName: String? = null
                private set

            @SerializedName("betting")
            var betting: String? = null
                private set

            @SerializedName("branch_address")
            var branchAddress: String? = null
                private set

            @SerializedName("district_name")
            var districtName: String? = null
                private set

            @SerializedName("email")
            var email: String? = null
                private set

            @SerializedName("email_verified_at")
            var emailVerifiedAt: String? = null
                private set

            @SerializedName("flat_number")
            var flatNumber: String? = null
                private set

            @SerializedName("googlepay_number")
            var googlepayNumber: String? = null
                private set

            /**
             * id is the only Int? field among the user details; a fractional or non-numeric JSON
             * value for it makes Gson fail for the whole reply.
             */
            @SerializedName("id")
            var id: Int? = null
                private set

            @SerializedName("ifsc_code")
            var ifscCode: String? = null
                private set

            /**
             * loginMsg sits inside userDetails, apart from the top-level message, so the two can
             * carry different text in the same reply.
             */
            @SerializedName("login_msg")
            var loginMsg: String? = null
                private set

            @SerializedName("name")
            var name: String? = null
                private set

            @SerializedName("paytm_number")
            var paytmNumber: String? = null
                private set

            @SerializedName("phone_number")
            var phoneNumber: String? = null
                private set

            @SerializedName("phonepay_number")
            var phonepayNumber: String? = null
                private set

            @SerializedName("pin_code")
            var pinCode: String? = null
                private set

            @SerializedName("profile_picture")
            var profilePicture: String? = null
                private set

            @SerializedName("role")
            var role: String? = null
                private set

            @SerializedName("security_pin")
            var securityPin: String? = null
                private set

            @SerializedName("state")
            var state: String? = null
                private set

            @SerializedName("status")
            var status: String? = null
                private set

            /**
             * Of all these response classes, only LoginData carries token. It is null when the key
             * is absent, so callers that need it must check before use.
             */
            @SerializedName("token")
            var token: String? = null
                private set

            @SerializedName("transfer")
            var transfer: String? = null
                private set

            @SerializedName("username")
            var username: String? = null
                private set
        }
    }
}
