/*
 * Binds each market row to its name, result, and open and close times, and to a live status. When
 * the market opens today and today's close time has not passed, the row runs a CountDownTimer
 * until openNextTime. It shows the time left and a play icon, then switches to a red close icon
 * when the timer finishes. A local isClose flag, shared by the timer callbacks and the row's click
 * listener, decides whether a tap is passed to Callbacks.onClick or only vibrates.
 */
package com.zalmelix.matkaresultapp.adapter

import android.content.Context
import android.graphics.Color
import android.os.CountDownTimer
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
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class MainListAdapter(var context: Context, private var arrayList: ArrayList<ListData.Data.ResultItem>, private val customClick: Callbacks)
    : RecyclerView.Adapter<MainListAdapter.ViewHolderContact>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderContact {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_main, parent, false)
        return ViewHolderContact(view)
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    /**
     * Besides caching the row's views, the holder keeps the timer so that the next bind can cancel
     * it.
     */
    class ViewHolderContact(view: View) : RecyclerView.ViewHolder(view){
        var txtName: TextView = view.findViewById(R.id.txt_name)
        var txtOpenClose: TextView = view.findViewById(R.id.txt_open_close)
        var txtOpenClose2: TextView = view.findViewById(R.id.txt_open_close_2)
        var txtMarketInfo: TextView = view.findViewById(R.id.txt_market_info)
        var txtStatus: TextView = view.findViewById(R.id.txt_status)
        var imgChart: ImageView = view.findViewById(R.id.img_chart)
        var imgStatus: ImageView = view.findViewById(R.id.img_status)
        var timer: CountDownTimer? = null
    }

    override fun onBindViewHolder(viewholder: ViewHolderContact, position: Int) {
        // The timer callbacks change this flag and the click listener reads it at tap time, so a
        // row can become tappable or untappable while it stays on screen. If parsing fails it
        // stays false, so taps pass through.
        var isClose = false
        viewholder.timer?.cancel()
        val item =arrayList[position]
        viewholder.txtName.text = item.gameName!!.uppercase(Locale.getDefault())
        viewholder.txtMarketInfo.text = item.result

        try {
            // A string that mFormatTime cannot parse throws ParseException, which skips the status
            // logic and lands in the catch below.
            var dateStart = AppConfig.mFormatTime.parse(item.openTime)
            var dateEnd = AppConfig.mFormatTime.parse(item.closeTime)

            val dateStartTime = AppConfig.mFormatDisplayTime.format(dateStart)
            val dateEndTime = AppConfig.mFormatDisplayTime.format(dateEnd)

            val now: Calendar = Calendar.getInstance()
            val closeToday: Calendar = Calendar.getInstance()

            // This keeps the time of day from closeTime but moves it to today's date, so the
            // comparison with now is by time of day only.
            closeToday.time = dateEnd
            closeToday[Calendar.MONTH] = Calendar.getInstance()[Calendar.MONTH]
            closeToday[Calendar.DATE] = Calendar.getInstance()[Calendar.DATE]
            closeToday[Calendar.YEAR] = Calendar.getInstance()[Calendar.YEAR]

            viewholder.txtOpenClose.text = "Open :" + dateStartTime
            viewholder.txtOpenClose2.text = "Close : " + dateEndTime

            // The comparison is on the string "1"; null or any other value takes the closed
            // branch.
            if (item.openToday.equals("1")) {
                if (now.time.before(closeToday.time)) {

                    val untilNextOpen: Long

                    // openNextTime must be English text in this exact layout, with the literal GMT
                    // followed by a numeric zone offset.
                    val mDateFormat =
                        SimpleDateFormat("EEE MMM dd HH:mm:ss 'GMT'Z yyyy", Locale.ENGLISH)
                    val nextOpen = mDateFormat.parse(item.openNextTime)
                    untilNextOpen = (nextOpen.time - now.time.time)

                    // A next-open time at or before now gives a zero or negative remainder, and
                    // the row is shown closed instead of starting a timer.
                    if (untilNextOpen > 0L) {
                        // Each bind cancels the holder's earlier timer first, so a recycled holder
                        // is updated only by the timer of the row it now shows.
                        viewholder.timer = object : CountDownTimer(untilNextOpen, 1000L) {
                            override fun onTick(millisUntilFinished: Long) {
                                isClose = false
                                // The remaining milliseconds are split without zero padding. For
                                // example, 3,723,000 ms gives 1 hour, 2 minutes (123,000 / 60,000)
                                // and 3 seconds (3,000 / 1,000), shown as "1:2:3 ".
                                val hours = (millisUntilFinished / 3600000).toInt()
                                val minutes = (millisUntilFinished % 3600000 / 60000).toInt()
                                val seconds = (millisUntilFinished % 60000 / 1000).toInt()
                                viewholder.txtStatus.setText("$hours:$minutes:$seconds ")
                                viewholder.imgStatus.setImageResource(R.drawable.ic_play)
                            }

                            override fun onFinish() {
                                isClose = true
                                viewholder.txtStatus.setText("")
                                viewholder.txtStatus.setTextColor(Color.parseColor("#D44F46"))
                                viewholder.imgStatus.setImageResource(R.drawable.ic_close)
                            }
                        }.start()
                    } else {
                        isClose = true
                        viewholder.txtStatus.text = ""
                        viewholder.txtStatus.setTextColor(Color.parseColor("#D44F46"))
                        viewholder.imgStatus.setImageResource(R.drawable.ic_close)
                    }
                } else {
                    isClose = true
                    viewholder.txtStatus.text = ""
                    viewholder.txtStatus.setTextColor(Color.parseColor("#D44F46"))
                    viewholder.imgStatus.setImageResource(R.drawable.ic_close)
                }
            } else {
                isClose = true
                viewholder.txtStatus.text = ""
                viewholder.txtStatus.setTextColor(Color.parseColor("#D44F46"))
                viewholder.imgStatus.setImageResource(R.drawable.ic_close)
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // The position is captured at bind time, and the tap is forwarded only while isClose is
        // false.
        viewholder.itemView.setOnClickListener {
            if (!isClose) {
                customClick.onClick(arrayList[position])
            } else {
                // A closed row responds with a 100 ms vibration instead of a callback.
                val v = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                v.vibrate(100)
            }
        }

        // The chart icon forwards its tap whatever the open or closed state is.
        viewholder.imgChart.setOnClickListener { customClick.onChartClick(arrayList[position]) }

    }

    /**
     * This is implemented by the screen that owns the list. onClick gets taps on open rows and
     * onChartClick gets taps on the chart icon.
     */
    interface Callbacks {
        fun onClick(item: ListData.Data.ResultItem)
        fun onChartClick(item: ListData.Data.ResultItem)

    }
}
