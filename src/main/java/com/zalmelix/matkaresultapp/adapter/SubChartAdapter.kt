/*
 * Fills item_sub_chart cells from ChartData, with one layout style chosen for the whole adapter by
 * the type value. Type 1 shows text1 and text2 in two views. Any other type shows text1 alone in
 * small bold text and hides the center view.
 */
package com.zalmelix.matkaresultapp.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.zalmelix.matkaresultapp.R
import com.zalmelix.matkaresultapp.responce.ChartData

class SubChartAdapter(var context: Context,var arrayList:List<ChartData>,val type:Int) : RecyclerView.Adapter<SubChartAdapter.ViewHolderContact>() {
    class ViewHolderContact(view: View) : RecyclerView.ViewHolder(view) {
        var txtDay: TextView =view.findViewById(R.id.txt_day)
        var txtCenter: TextView =view.findViewById(R.id.txt_center)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderContact =
        ViewHolderContact(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_sub_chart, parent, false)
        )

    override fun getItemCount(): Int =arrayList.size

    override fun onBindViewHolder(viewholder: ViewHolderContact, position: Int) {
        if(type==1){
            viewholder.txtDay.text = arrayList[position].text1
            viewholder.txtCenter.text = arrayList[position].text2
        }
        else{
            // The font is loaded again on every bind of this branch rather than kept between
            // binds.
            val boldFont: Typeface? = ResourcesCompat.getFont(context, R.font.interbold)
            viewholder.txtDay.typeface = boldFont
            // TextView reads a plain float size as sp, so the day label is 7sp.
            viewholder.txtDay.textSize = 7f
            viewholder.txtDay.text = arrayList[position].text1
            viewholder.txtCenter.visibility = View.GONE
        }


    }

}
