/*
 * Draws a chart as a vertical list of rows. Row 0 is a header built from arrayList, giving each
 * game's name and id; every later row shows one result entry's date and its pana/digit pairs. Each
 * row holds a horizontal nested RecyclerView that gets a new ChartData list and SubChartAdapter on
 * every bind. The adapter's third argument is 0 for the header and 1 for data rows.
 */
package com.zalmelix.matkaresultapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zalmelix.matkaresultapp.R
import com.zalmelix.matkaresultapp.responce.ChartData
import com.zalmelix.matkaresultapp.responce.StarLineChartData

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class ChartAdapter(
    var context: Context,
    var arrayList: List<StarLineChartData.GameListItem>,
    var result: List<StarLineChartData.Data.ResultItem>
) : RecyclerView.Adapter<ChartAdapter.ViewHolderContact>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderContact {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_starline_chart, parent, false)
        return ViewHolderContact(view)
    }

    override fun getItemCount(): Int {
        // The extra item is the header row. For example, 5 results give 6 rows, and position 3
        // shows result[2].
        return result.size + 1
    }

    override fun onBindViewHolder(viewholder: ViewHolderContact, position: Int) {
        // The layout manager and animator are created again on every bind, including for recycled
        // holders.
        viewholder.subGrid.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        viewholder.subGrid.itemAnimator = DefaultItemAnimator()
        if (position == 0) {
            viewholder.txtDate.text = "Date"
            val list = ArrayList<ChartData>()
            for (i in arrayList) {
                val chartData = ChartData()
                // gameName and id are asserted non-null. text1 takes the name and text2 the id as
                // a string.
                chartData.text1 = i!!.gameName!!
                chartData.text2 = i.id!!.toString()
                list.add(chartData)
            }
            viewholder.subGrid.adapter = SubChartAdapter(context, list, 0)
        } else {
            // Subtracting 1 skips the header row.
            val data = result[position - 1]
            try {
                val c = Calendar.getInstance()
                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                // The date is parsed as yyyy-MM-dd and shown as day, month and year on three
                // lines. Calendar months are zero-based, hence the +1. A ParseException is only
                // printed, so txtDate keeps its previous text.
                c.time = sdf.parse(data.date)
                viewholder.txtDate.text = "${c.get(Calendar.DAY_OF_MONTH)}-" +
                        "\n${c.get(Calendar.MONTH) + 1}-" +
                        "\n${c.get(Calendar.YEAR)}"
            } catch (ex: ParseException) {
                ex.printStackTrace()
            }
            val list = ArrayList<ChartData>()
            // chart and each of its entries are asserted non-null. text1 takes the pana and text2
            // the digit.
            for (i in data.chart!!) {
                val chartData = ChartData()
                chartData.text1 = i!!.pana!!
                chartData.text2 = i.digit!!
                list.add(chartData)
            }
            viewholder.subGrid.adapter = SubChartAdapter(context, list, 1)
        }
    }

    class ViewHolderContact(view: View) : RecyclerView.ViewHolder(view) {
        var txtDate: TextView = view.findViewById(R.id.txt_date)
        var subGrid: RecyclerView = view.findViewById(R.id.sub_grid)
    }
}
