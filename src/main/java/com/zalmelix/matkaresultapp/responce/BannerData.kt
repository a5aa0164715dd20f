/*
 * Maps a banner list response through Gson: error, message and data, whose result holds one
 * ResultItem per banner. Setters are private, so Kotlin code only reads the values Gson wrote into
 * the fields, and any key missing from the JSON leaves its property null.
 */
package com.zalmelix.matkaresultapp.responce

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class BannerData {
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
        var result: ArrayList<ResultItem>? = null
            private set

        class ResultItem {
            @SerializedName("created_at")
            var createdAt: String? = null
                private set

            @SerializedName("id")
            var id: Int? = null
                private set

            @SerializedName("image")
            var image: String? = null
                private set

            /**
             * imageOrder is a String, so sorting on it compares text unless the caller converts it
             * to a number first.
             */
            @SerializedName("image_order")
            var imageOrder: String? = null
                private set

            @SerializedName("status")
            var status: String? = null
                private set

            @SerializedName("updated_at")
            var updatedAt: String? = null
                private set
        }
    }
}
