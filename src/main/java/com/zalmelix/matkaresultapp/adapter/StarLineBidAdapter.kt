/*
 * Binds a list of StarLineBid entries into item_point rows, each showing the points, a digit or
 * pana label and a close icon. The type string given at construction chooses which bid field fills
 * the label, the same way for every row. Taps on the icon are passed to the Callbacks owner, which
 * decides what to do with the bid.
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
import com.zalmelix.matkaresultapp.responce.StarLineBid
import com.zalmelix.matkaresultapp.util.AppConfig

import java.util.ArrayList

class StarLineBidAdapter(var context: Context,private var arrayList:ArrayList<StarLineBid>,private var type:String,private val customClick: Callbacks) : RecyclerView.Adapter<StarLineBidAdapter.ViewHolderContact>() {
    class ViewHolderContact(view: View) : RecyclerView.ViewHolder(view) {
        var txtOpenClose: TextView =view.findViewById(R.id.txt_open_close)
        var txtPoints: TextView =view.findViewById(R.id.txt_points)
        var imgClose: ImageView =view.findViewById(R.id.img_close)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderContact =
        ViewHolderContact(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_point, parent, false)
        )

    override fun getItemCount(): Int =arrayList.size

    override fun onBindViewHolder(viewholder: ViewHolderContact, position: Int) {
        val model: StarLineBid =arrayList[position]
        viewholder.txtPoints.text = AppConfig.decimalFormat(model.points)+" Points"
        // Single Digit shows open_digit and the three pana types show open_pana; any other type
        // leaves this label unset here.
        if(type=="Single Digit"){
            viewholder.txtOpenClose.text = "Open Digit: "+model.open_digit
        }
        else if(type=="Single Pana" || type=="Double Pana" || type=="Triple Pana"){
            viewholder.txtOpenClose.text ="Open Pana: "+model.open_pana
        }

        // The adapter does not change its own list on a tap; it only hands the bid to the
        // callback.
        viewholder.imgClose.setOnClickListener { customClick.onClick(arrayList[position]) }

    }
    interface Callbacks {
        fun onClick(bid: StarLineBid)
    }
}
