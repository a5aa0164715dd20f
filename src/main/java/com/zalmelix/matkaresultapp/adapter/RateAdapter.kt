/*
 * Shows a list of name and rate pairs. Each String array in arrayList becomes one item_rate row,
 * with element 0 as the name and element 1 as the rate.
 */
package com.zalmelix.matkaresultapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalmelix.matkaresultapp.R

class RateAdapter(var context: Context, private var arrayList: ArrayList<Array<String>>) : RecyclerView.Adapter<RateAdapter.ViewHolderContact>(){

    class ViewHolderContact(view: View) : RecyclerView.ViewHolder(view){

        var txtName: TextView = view.findViewById(R.id.txt_name)
        var txtRate: TextView = view.findViewById(R.id.txt_rate)

    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RateAdapter.ViewHolderContact {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_rate, parent, false)
        return ViewHolderContact(view)
    }

    /**
     * Each array needs at least two elements; a shorter one throws ArrayIndexOutOfBoundsException
     * here.
     */
    override fun onBindViewHolder(viewholder: ViewHolderContact, position: Int) {
        val item =arrayList[position]
        viewholder.txtName.text = item[0]
        viewholder.txtRate.text = item[1]

    }

    override fun getItemCount(): Int {
        return arrayList.size
    }
}
