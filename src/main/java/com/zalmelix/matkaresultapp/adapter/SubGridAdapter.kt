/*
 * Fills grid cells from a list of ChartData, one cell per entry, using the item_sub_chart layout
 * with a day view and a center view. The constructor's i fixes the display mode for the whole
 * adapter. Mode 1 copies text1 and text2 straight into the views. Every other mode reads text1 as
 * a time and splits it into a bold clock part and an uppercase AM/PM marker. Items have no model
 * lookup or stable ids, since getItem and getItemId return constants.
 */
package com.zalmelix.matkaresultapp.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.zalmelix.matkaresultapp.R
import com.zalmelix.matkaresultapp.responce.ChartData
import com.zalmelix.matkaresultapp.util.AppConfig

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

class SubGridAdapter(
    private val context: Context, private val courseList: List<ChartData>, private val i: Int
) : BaseAdapter() {
    /**
     * These two views are reassigned on each getView call to the cell being bound, so they hold no
     * state between calls.
     */
    private lateinit var txtDay: TextView
    private lateinit var txtCenter: TextView
    private var layoutInflater: LayoutInflater? = null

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
        var convertView: View? = convertView
        // The inflater is fetched once on first use and kept for later cells.
        if (layoutInflater == null) {
            layoutInflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }
        if (convertView == null) {
            convertView = layoutInflater!!.inflate(R.layout.item_sub_chart, null)
        }

        txtDay = convertView!!.findViewById(R.id.txt_day)
        txtCenter = convertView.findViewById(R.id.txt_center)

        // Mode 1 shows the raw texts; any other mode shows text1 parsed as a time
        if (i == 1) {
            txtDay.text = courseList[position].text1
            txtCenter.text = courseList[position].text2
        } else {
            try {
                val mDate = AppConfig.mFormatTime.parse(courseList[position].text1)
                val boldFont: Typeface? = ResourcesCompat.getFont(context, R.font.interbold)
                txtDay.setTypeface(boldFont)
                // hh gives a 12-hour clock, so a parsed 14:05 shows as 02:05 here and PM in the
                // center view. The marker text follows the default locale before being uppercased.
                val time: String = SimpleDateFormat("hh:mm", Locale.getDefault()).format(mDate)
                txtDay.text = time
                val pm: String =
                    SimpleDateFormat("a", Locale.getDefault()).format(mDate).uppercase(Locale.ROOT)
                txtCenter.text = pm
                txtDay.textSize = 8f
                txtCenter.textSize = 8f
            } catch (e: ParseException) {
                // On a parse failure the cell keeps whatever text, font and size a recycled view
                // already had.
                e.printStackTrace()
            }
        }

        return convertView
    }
}
