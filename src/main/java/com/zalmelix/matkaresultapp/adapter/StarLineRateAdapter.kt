/*
 * Lists star line rates as rows, each built from a string array that holds a name and its rate.
 */
package com.zalmelix.matkaresultapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalmelix.matkaresultapp.R

import java.util.ArrayList

class StarLineRateAdapter(var context: Context, private var arrayList:ArrayList<Array<String>>) : RecyclerView.Adapter<StarLineRateAdapter.ViewHolderContact>() {
    class ViewHolderContact(view: View) : RecyclerView.ViewHolder(view) {
        var txtName: TextView =view.findViewById(R.id.txt_name)
        var txtRate: TextView =view.findViewById(R.id.txt_rate)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderContact =
        ViewHolderContact(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_starline_rate, parent, false)
        )

    override fun getItemCount(): Int =arrayList.size

    override fun onBindViewHolder(viewholder: ViewHolderContact, position: Int) {
        val model: Array<String> =arrayList[position]
        // Index 0 is shown after a bullet and index 1 as it is; an array with fewer than two
        // elements throws ArrayIndexOutOfBoundsException on bind.
        viewholder.txtName.text = "• "+model[0]
        viewholder.txtRate.text = model[1]

    }

}
