/*
 * Maps a response that carries one link and one text string under data.result; each is null when
 * its key is missing or null.
 */
package com.zalmelix.matkaresultapp.responce

import com.google.gson.annotations.SerializedName

class howtoplayData {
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
            @SerializedName("link")
            val link: String? = null

            @SerializedName("text")
            val text: String? = null
        }
    }
}
