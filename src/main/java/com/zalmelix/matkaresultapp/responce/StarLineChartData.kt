/*
 * Maps a chart response in which data.result is a list of dated entries, and each entry has its
 * own list of chart items with game name, digit and pana. game_list sits beside data at the top
 * level, not inside it.
 */
package com.zalmelix.matkaresultapp.responce

import com.google.gson.annotations.SerializedName

class StarLineChartData {

    @SerializedName("data")
    val data: Data? = null

    @SerializedName("error")
    val error: Boolean? = null

    /**
     * Stays null when the key is missing, which Gson keeps apart from an empty list for an empty
     * JSON array.
     */
    @SerializedName("game_list")
    val gameList: List<GameListItem>? = null

    @SerializedName("message")
    val message: String? = null

    class Data {

        @SerializedName("result")
        val result: List<ResultItem>? = null

        class ResultItem {

            @SerializedName("chart")
            val chart: List<ChartItem>? = null

            @SerializedName("date")
            val date: String? = null

            class ChartItem {

                @SerializedName("digit")
                val digit: String? = null

                @SerializedName("game_name")
                val gameName: String? = null

                @SerializedName("pana")
                val pana: String? = null
            }
        }
    }

    class GameListItem {

        @SerializedName("game_name")
        val gameName: String? = null

        @SerializedName("id")
        val id: Int? = null
    }
}
