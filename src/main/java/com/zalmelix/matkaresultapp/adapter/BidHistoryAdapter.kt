/*
 * Renders read-only bid history rows, one item_bid_history row per ResultItem. Each row shows the
 * game name in upper case with the bid type, points, session, bid date and transaction id. It also
 * shows a label for the bid's numbers. Unlike BidAdapter, the label is chosen from each item's own
 * type and session rather than from one adapter-wide type, and the rows have no click handling.
 */
package com.zalmelix.matkaresultapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalmelix.matkaresultapp.R
import com.zalmelix.matkaresultapp.responce.BidHistoryData
import com.zalmelix.matkaresultapp.util.AppConfig

import java.util.ArrayList
import java.util.Locale

class BidHistoryAdapter(var context: Context, private var arrayList: ArrayList<BidHistoryData.Data.Result.ResultItem>) :
    RecyclerView.Adapter<BidHistoryAdapter.ViewHolderContact>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BidHistoryAdapter.ViewHolderContact {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_bid_history, parent, false)
        return BidHistoryAdapter.ViewHolderContact(view)
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    override fun onBindViewHolder(viewholder: BidHistoryAdapter.ViewHolderContact, position: Int) {
        val data = arrayList[position]
        // gameName is asserted non-null, so a null name throws NullPointerException during
        // binding. It is upper-cased with the device's default locale; for example, "abc" with
        // type "Single Digit" shows as "ABC(Single Digit)".
        viewholder.txtName.text = "${data.gameName!!.uppercase(Locale.getDefault())}(${data.type})"
        // points is also asserted non-null before AppConfig.decimalFormat formats it.
        viewholder.txtPoints.text = "${AppConfig.decimalFormat(data.points!!)} Points"
        viewholder.txtMarketInfo.text = "Session: ${data.session}"
        viewholder.txtTime.text = data.bidDate
        // The transaction id is shown with a leading "#".
        viewholder.txtTxId.text = "#${data.txId}"

        // Types are matched as exact strings. An unmatched type leaves txtOpenClose with the text
        // from an earlier binding of this recycled holder.
        if (data.type == "Single Digit") {
            // Only the exact "open" session picks the open value; any other session, null
            // included, shows the close value.
            if (data.session == "open") {
                viewholder.txtOpenClose.text = "Single Digit: ${data.openDigit}"
            } else {
                viewholder.txtOpenClose.text = "Single Digit: ${data.closeDigit}"
            }
        } else if (data.type == "Jodi Digit") {
            // Jodi Digit shows openDigit whatever the session.
            viewholder.txtOpenClose.text = "Jodi Digit: ${data.openDigit}"
        } else if (data.type == "Single Pana") {
            if (data.session == "open") {
                viewholder.txtOpenClose.text = "Single Pana: ${data.openPana}"
            } else {
                viewholder.txtOpenClose.text = "Single Pana: ${data.closePana}"
            }
        } else if (data.type == "Double Pana") {
            if (data.session == "open") {
                viewholder.txtOpenClose.text = "Double Pana: ${data.openPana}"
            } else {
                viewholder.txtOpenClose.text = "Double Pana: ${data.closePana}"
            }
        } else if (data.type == "Triple Pana") {
            if (data.session == "open") {
                viewholder.txtOpenClose.text = "Triple Pana: ${data.openPana}"
            } else {
                viewholder.txtOpenClose.text = "Triple Pana: ${data.closePana}"
            }
        } else if (data.type == "Half Sangam") {
            if (data.session == "open") {
                // In an open session, the open digit is paired with the close pana; the else
                // branch pairs the open pana with the close digit.
                viewholder.txtOpenClose.text = "Half Digit: ${data.openDigit}| Half Pana: ${data.closePana}"
            } else {
                viewholder.txtOpenClose.text = "Half Pana: ${data.openPana}| Half Digit: ${data.closeDigit}"
            }
        } else if (data.type == "Full Sangam") {
            // Full Sangam shows both panas and ignores the session.
            viewholder.txtOpenClose.text = "Full Pana: ${data.openPana}| Full Pana: ${data.closePana}"
        }
    }

    class ViewHolderContact(view: View) : RecyclerView.ViewHolder(view) {
        var txtName: TextView = view.findViewById(R.id.txt_list_name)
        var txtOpenClose: TextView = view.findViewById(R.id.txt_open_close)
        var txtMarketInfo: TextView = view.findViewById(R.id.txt_market_info)
        var txtPoints: TextView = view.findViewById(R.id.txt_points)
        var txtTime: TextView = view.findViewById(R.id.txt_time)
        /**
         * txtTxId is bound to the view whose id is txt_tax.
         */
        var txtTxId: TextView = view.findViewById(R.id.txt_tax)
    }
}
