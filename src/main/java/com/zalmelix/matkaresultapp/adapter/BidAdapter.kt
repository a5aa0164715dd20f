/*
 * Shows a list of Bid entries in a RecyclerView, one item_point row per bid, with the formatted
 * points and a digit or pana label. The label format depends on the adapter-wide type string and
 * on each bid's session. The close icon on a row passes that row's Bid to the Callbacks given to
 * the constructor, so any change to the list is up to the caller.
 */
package com.zalmelix.matkaresultapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalmelix.matkaresultapp.R
import com.zalmelix.matkaresultapp.responce.Bid
import com.zalmelix.matkaresultapp.util.AppConfig

import java.util.ArrayList

/**
 * type is fixed for the whole list and must exactly match one of the labels tested in
 * onBindViewHolder; otherwise txtOpenClose is never set and keeps the layout text or whatever a
 * recycled row left there.
 */
class BidAdapter(var context: Context,
                 private var arrayList: ArrayList<Bid>,
                 private var type: String,
                 private val customClick: Callbacks) : RecyclerView.Adapter<BidAdapter.ViewHolderContact>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BidAdapter.ViewHolderContact {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_point, parent, false)
        return BidAdapter.ViewHolderContact(view)
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    override fun onBindViewHolder(viewholder: BidAdapter.ViewHolderContact, position: Int) {
        val bid = arrayList[position]
        // AppConfig.decimalFormat formats the points, and " Points" is appended to the result.
        viewholder.txtPoints.text = AppConfig.decimalFormat(bid.points)+" Points"
        // Only the exact lowercase "open" selects the open field; any other session value, null
        // included, shows the close field.
        if (type == "Single Digit") {
            if (bid.session == "open") {
                viewholder.txtOpenClose.text = "Open Digit: ${bid.open_digit}"
            } else {
                viewholder.txtOpenClose.text = "Close Digit: ${bid.close_digit}"
            }
        } else if (type == "Jodi Digit") {
            // Jodi Digit always shows open_digit, whatever the session.
            viewholder.txtOpenClose.text = "Open Digit: ${bid.open_digit}"
        } else if (type == "Single Pana" || type == "Double Pana" || type == "Triple Pana") {
            if (bid.session == "open") {
                viewholder.txtOpenClose.text = "Open Pana: ${bid.open_pana}"
            } else {
                viewholder.txtOpenClose.text = "Close Pana: ${bid.close_pana}"
            }
        } else if (type == "Half Sangam") {
            // Half Sangam pairs a digit from one session with a pana from the other: an open
            // session shows the open digit with the close pana, and any other session shows the
            // open pana with the close digit.
            if (bid.session == "open") {
                viewholder.txtOpenClose.text = "Open Digit: ${bid.open_digit}| Close Pana: ${bid.close_pana}"
            } else {
                viewholder.txtOpenClose.text = "Open Pana: ${bid.open_pana}| Close Digit: ${bid.close_digit}"
            }
        } else if (type == "Full Sangam") {
            viewholder.txtOpenClose.text = "Open Pana: ${bid.open_pana}| Close Pana: ${bid.close_pana}"
        }

        // The listener is set again on every bind because holders are recycled. It looks up the
        // list at the position this bind received.
        viewholder.imgClose.setOnClickListener {
           customClick.onClick(arrayList[position])
        }
    }

    class ViewHolderContact(view: View) : RecyclerView.ViewHolder(view) {
        var txtOpenClose: TextView = view.findViewById(R.id.txt_open_close)
        var txtPoints : TextView = view.findViewById(R.id.txt_points)
        var imgClose : ImageView = view.findViewById(R.id.img_close)
    }

    /**
     * Implemented by the owner of the list to react when a row's close icon is tapped.
     */
    interface Callbacks{
        fun onClick(bid: Bid)
    }
}
