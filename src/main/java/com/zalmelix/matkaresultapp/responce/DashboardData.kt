/*
 * Maps a dashboard response through Gson, where data.result is a single user profile object, not a
 * list. Setters are private, so Gson fills the fields by reflection and Kotlin callers only read
 * them. A missing key, or a null data or result level, leaves the value null. The profile mixes
 * String? and Any? fields, so a key typed Any? here is typed String? in LoginData's user details
 * and can parse differently in the two classes.
 */
package com.zalmelix.matkaresultapp.responce

import com.google.gson.annotations.SerializedName

class DashboardData {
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
             * Any? fields like this one keep whatever JSON type arrives: a string stays String, a
             * number becomes Double, an object becomes a map and null stays null. Callers must
             * check the type before casting, and calling toString on a number gives its Double
             * form.
             */
            @SerializedName("account_holder_name")
            var accountHolderName: Any? = null
                private set

            @SerializedName("account_number")
            var accountNumber: String? = null
                private set

            @SerializedName("address_lane1")
            var addressLane1: Any? = null
                private set

            @SerializedName("address_lane2")
            var addressLane2: Any? = null
                private set

            @SerializedName("area")
            var area: Any? = null
                private set

            /**
             * availableBalance is a String, so arithmetic on the balance needs parsing. A
             * non-numeric value then fails at that conversion, not during Gson parsing.
             */
            @SerializedName("available_balance")
            var availableBalance: String? = null
                private set

            @SerializedName("bank_name")
            var bankName: Any? = null
                private set

            @SerializedName("betting")
            var betting: String? = null
                private set

            @SerializedName("branch_address")
            var branchAddress: Any? = null
                private set

            @SerializedName("district_name")
            var districtName: Any? = null
                private set

            @SerializedName("email")
            var email: String? = null
                private set

            @SerializedName("email_verified_at")
            var emailVerifiedAt: Any? = null
                private set

            @SerializedName("flat_number")
            var flatNumber: Any? = null
                private set

            @SerializedName("googlepay_number")
            var googlepayNumber: String? = null
                private set

            /**
             * id is the only Int? field in the profile; a fractional or non-numeric JSON value for
             * it makes Gson throw for the entire response.
             */
            @SerializedName("id")
            var id: Int? = null
                private set

            @SerializedName("ifsc_code")
            var ifscCode: Any? = null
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
            var pinCode: Any? = null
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
            var state: Any? = null
                private set

            @SerializedName("status")
            var status: String? = null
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
