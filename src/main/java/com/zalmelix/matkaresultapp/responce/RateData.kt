package com.zalmelix.matkaresultapp.responce

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * Game rates; each result row is a [name, rate] pair of strings.
 */
class RateData {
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
        var result: ArrayList<Array<String>>? = null
            private set
    }
}
