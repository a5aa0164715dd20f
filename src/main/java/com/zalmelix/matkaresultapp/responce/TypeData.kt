/*
 * Maps a response whose data.result is a list of type records, each with an id, the type text and
 * timestamps.
 */
package com.zalmelix.matkaresultapp.responce

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class TypeData {
    @SerializedName("data")
    val data: Data? = null

    @SerializedName("error")
    val error: Boolean? = null

    @SerializedName("message")
    val message: String? = null

    class Data {
        @SerializedName("result")
        val result: List<ResultItem>? = null

        /**
         * Only this item implements java.io.Serializable, so it alone can be Java-serialized;
         * TypeData and Data cannot.
         */
        class ResultItem : Serializable {
            @SerializedName("created_at")
            val createdAt: String? = null

            @SerializedName("id")
            val id: Int? = null

            @SerializedName("type")
            val type: String? = null

            @SerializedName("updated_at")
            val updatedAt: String? = null
        }
    }
}
