package com.zalmelix.matkaresultapp.responce

import com.google.gson.annotations.SerializedName

/**
 * This is a smaller model of the settings response that reads only the maintenance flag. Every
 * other key in the JSON is ignored.
 */
class SettingsMainData {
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
            /**
             * Gson looks up the JSON key given by the annotation, so the property name has no
             * effect on parsing.
             */
            @SerializedName("is_maintainence")
            val isMaintainence: Int? = null
        }
    }
}
