/*
 * Fills a grid with one cell per chart result. getView inflates item_chart only when no recycled
 * view is given, then fills it from the list entry at that position. It splits the date at its
 * first space into a day part and a date part, and tints the three result numbers with the entry's
 * colour.
 */
package com.zalmelix.matkaresultapp.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.zalmelix.matkaresultapp.R
import com.zalmelix.matkaresultapp.responce.ResultChartData

/**
 * The size of courseList sets the cell count, and position indexes straight into it.
 */
class GridRVAdapter(private val courseList: List<ResultChartData.Data.ResultItem>,  private val context: Context) : BaseAdapter() {
    /**
     * The inflater is fetched from the context on the first getView call and reused after that.
     */
    private var layoutInflater: LayoutInflater? = null

    /**
     * These fields are set again on every getView call, so they only ever hold the views of the
     * cell bound most recently.
     */
    private lateinit var txtDay: TextView
    private lateinit var txtDate: TextView
    private lateinit var txtLeft: TextView
    private lateinit var txtCenter: TextView
    private lateinit var txtRight: TextView

    override fun getCount(): Int {
        return courseList.size
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        if (layoutInflater == null) {
            layoutInflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }
        if (convertView == null) {
            // Inflating with a null parent means the root layout params in item_chart are not
            // applied here; the grid gives the view its own.
            convertView = layoutInflater!!.inflate(R.layout.item_chart, null)
        }
        txtDay = convertView!!.findViewById(R.id.txt_day)
        txtDate = convertView.findViewById(R.id.txt_date)
        txtLeft = convertView.findViewById(R.id.txt_left)
        txtCenter = convertView.findViewById(R.id.txt_center)
        txtRight = convertView.findViewById(R.id.txt_right)
        // Text before the first space goes to the day field and text after it goes to the date
        // field. For "A B C" the day is "A" and the date is "B C". The date must contain a space
        // and must not be null.
        txtDay.setText(courseList[position].date!!.substring(0,
            courseList[position].date!!.indexOf(' ')))
        txtDate.setText(courseList[position].date!!.substring(courseList[position].date!!.indexOf(' ') + 1))
        txtLeft.setText(courseList[position].left)
        txtCenter.setText(courseList[position].center)
        txtRight.setText(courseList[position].right)
        // Color.parseColor needs a string such as "#RRGGBB" and throws IllegalArgumentException on
        // anything it cannot parse.
        txtLeft.setTextColor(Color.parseColor(courseList[position].color))
        txtCenter.setTextColor(Color.parseColor(courseList[position].color))
        txtRight.setTextColor(Color.parseColor(courseList[position].color))


        return convertView
    }

}
