/*
 * Shows star line markets as rows with an open time, a result and a status icon, and forwards taps
 * only on rows it finds open. Each bind parses the item's openTime, moves that clock time onto
 * today's date and compares it with the current moment. The outcome is stored in a per-row isClose
 * flag that the click listener reads. The listener then either passes the item to Callbacks or
 * gives a short vibration.
 */
package com.zalmelix.matkaresultapp.adapter

import android.content.Context
import android.graphics.Color
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalmelix.matkaresultapp.R
import com.zalmelix.matkaresultapp.responce.ListData
import com.zalmelix.matkaresultapp.util.AppConfig

import java.text.ParseException
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class StarLineListAdapter(
    var context: Context,
    private var arrayList: ArrayList<ListData.Data.ResultItem>,
    private val customClick: Callbacks
) : RecyclerView.Adapter<StarLineListAdapter.ViewHolderContact>() {

    class ViewHolderContact(view: View) : RecyclerView.ViewHolder(view) {
        var txtOpenClose: TextView = view.findViewById(R.id.txt_open_close)
        var txtMarketInfo: TextView = view.findViewById(R.id.txt_market_info)
        var txtStatus: TextView = view.findViewById(R.id.txt_status)
        var imgStatus: ImageView = view.findViewById(R.id.img_status)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderContact =
        ViewHolderContact(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_starline_main, parent, false)
        )

    override fun getItemCount(): Int = arrayList.size

    override fun onBindViewHolder(viewholder: ViewHolderContact, position: Int) {
        val model: ListData.Data.ResultItem = arrayList[position]

        // This stays false if parsing throws ParseException, so that row keeps whatever status
        // views it had and still accepts taps.
        var isClose: Boolean = false
        try {
            val openCalendar: Calendar
            val openTime: Date = model.openTime?.let { AppConfig.mFormatTime.parse(it) }!!

            // Move the opening time onto today's date
            openCalendar = Calendar.getInstance()
            openCalendar.time = openTime
            // Copying today's month, day and year leaves only the parsed hour and minute, so the
            // check below compares clock times within the current day.
            openCalendar.set(Calendar.MONTH, Calendar.getInstance().get(Calendar.MONTH))
            openCalendar.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
            openCalendar.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR))

            // Formats the parsed time rather than openCalendar, since only the clock part is
            // displayed.
            viewholder.txtOpenClose.text = AppConfig.mFormatDisplayTime.format(openTime)
            // This is a case-sensitive match on "1"; a null openToday does not match and falls to
            // the closed branch.
            if (model.openToday.equals("1", false)) {

                // A row counts as open while now is before the open time: with an open time of
                // 14:00, a bind at 13:30 shows Market Open and a bind at 14:05 shows closed.
                var isOpen: Boolean = Calendar.getInstance().time.before(openCalendar.time)
                if (isOpen) {
                    viewholder.txtStatus.text = "Market Open"
                    viewholder.txtStatus.setTextColor(Color.parseColor("#5AA65D"))
                    viewholder.imgStatus.setImageResource(R.drawable.ic_open)
                    isClose = false
                } else {
                    viewholder.txtStatus.text = ""
                    viewholder.txtStatus.setTextColor(Color.parseColor("#D44F46"))
                    viewholder.imgStatus.setImageResource(R.drawable.ic_close)
                    isClose = true
                }
            } else {
                // A market not open today is shown closed whatever the time.
                viewholder.txtStatus.text = ""
                viewholder.imgStatus.setImageResource(R.drawable.ic_close)
                isClose = true
            }

        } catch (e: ParseException) {
            e.printStackTrace()
        }

        viewholder.txtMarketInfo.text = model.result

        // isClose is captured per bind, so the open or closed state is fixed until the row is
        // bound again, even if the time passes.
        viewholder.itemView.setOnClickListener {
            if (!isClose) {
                customClick.onClick(arrayList[position])
            } else {

                // Instead of calling back, a tap on a closed row gives a 100 ms vibration as
                // feedback.
                val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                val milliseconds = 100
                vibrator.vibrate(milliseconds.toLong())
            }

        }

    }


    interface Callbacks {
        fun onClick(item: ListData.Data.ResultItem)
    }
}
