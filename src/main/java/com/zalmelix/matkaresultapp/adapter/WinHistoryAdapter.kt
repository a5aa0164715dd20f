/*
 * Binds winning entries into item_win_history rows for a RecyclerView, showing a sentence about
 * the win, the won points and the bid date. The constructor's i picks the sentence's leading field
 * for every row. The holder caches the three text views, so binding only sets text.
 */
package com.zalmelix.matkaresultapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalmelix.matkaresultapp.R
import com.zalmelix.matkaresultapp.responce.WinHistoryData
import com.zalmelix.matkaresultapp.util.AppConfig

class WinHistoryAdapter(var i: Int, var context: Context, private var arrayList : ArrayList<WinHistoryData.Data.Result.ResultItem>) :
    RecyclerView.Adapter<WinHistoryAdapter.ViewHolderContact>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderContact {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_win_history, parent, false)
        return ViewHolderContact(view)
    }

    override fun getItemCount() = arrayList.size

    override fun onBindViewHolder(viewholder: ViewHolderContact, position: Int) {
        // Mode 0 starts the sentence with createdAt, and any other mode starts it with gameName.
        // For example, gameName G, type T and points 10 give "G in T for bid amount - 10 won".
        if (i == 0) {
            viewholder.txtTitle.text = arrayList[position].createdAt + " in " + arrayList[position].type + " for bid amount - " + arrayList[position].points + " won"
        } else {
            viewholder.txtTitle.text = arrayList[position].gameName + " in " + arrayList[position].type + " for bid amount - " + arrayList[position].points + " won"
        }

        // winingAmount must be non-null, since the !! throws otherwise.
        viewholder.txtPoints.text = "+" + AppConfig.decimalFormat(arrayList[position].winingAmount!!) + " points"
        // bidDate is shown exactly as received, without any date reformatting.
        viewholder.txtTime.text = arrayList[position].bidDate
    }

    class ViewHolderContact(view: View) : RecyclerView.ViewHolder(view) {
        var txtTitle: TextView = view.findViewById(R.id.txt_title)
        var txtPoints: TextView = view.findViewById(R.id.txt_points)
        var txtTime: TextView = view.findViewById(R.id.txt_time)
    }
}
