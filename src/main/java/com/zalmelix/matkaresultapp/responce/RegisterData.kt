package com.zalmelix.matkaresultapp.responce

import com.google.gson.annotations.SerializedName

/**
 * Plain reply of the endpoints that only succeed or fail: error and the server's message.
 */
class RegisterData {
    @SerializedName("error")
    var error: Boolean? = null
        private set

    @SerializedName("message")
    var message: String? = null
        private set
}
