/*
 * Binds wallet transaction entries into item_wallet_history rows for a RecyclerView. Each row
 * shows the note, a signed and colored amount, and the transaction time. onCreateViewHolder
 * inflates the row, and the holder looks up its three text views once, so onBindViewHolder only
 * writes text and color into them. The list is held by reference and is never changed here.
 */
package com.zalmelix.matkaresultapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalmelix.matkaresultapp.R
import com.zalmelix.matkaresultapp.responce.WalletHistoryData
import com.zalmelix.matkaresultapp.util.AppConfig

import java.text.ParseException

class WalletHistoryAdapter(var context: Context, private var arrayList : ArrayList<WalletHistoryData.Data.Result.ResultItem>) : RecyclerView.Adapter<WalletHistoryAdapter.ViewHolderContact>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderContact {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_wallet_history, parent, false)
        return ViewHolderContact(view)
    }

    override fun getItemCount() = arrayList.size

    override fun onBindViewHolder(viewholder: ViewHolderContact, position: Int) {
        viewholder.txtHistoryDetails.text = arrayList[position].transactionNote

        // Only a type exactly equal to "credit" (case-sensitive) counts as incoming. Any other
        // value, including null, gets a minus sign and red text.
        if (arrayList[position]?.type.equals("credit")) {
            viewholder.txtBalance.text = "+" + arrayList[position]?.amount
            viewholder.txtBalance.setTextColor(context.resources.getColor(R.color.green))
        } else {
            viewholder.txtBalance.text = "-" + arrayList[position]?.amount
            viewholder.txtBalance.setTextColor(context.resources.getColor(R.color.red))
        }

        // Date is reparsed from mFormatServerDateTime and re-rendered with mFormatDisplayDateTime
        // for display.
        try {
            val mDate = AppConfig.mFormatServerDateTime.parse(arrayList[position]?.date)
            val time: String = AppConfig.mFormatDisplayDateTime.format(mDate)
            viewholder.txtTime.text= time
        } catch (e: ParseException) {
            // If parsing fails, txtTime keeps its previous text, which on a recycled holder is the
            // time of another entry.
            e.printStackTrace()
        }
    }

    class ViewHolderContact(view: View) : RecyclerView.ViewHolder(view) {
        var txtTime: TextView = view.findViewById(R.id.txt_time)
        var txtBalance: TextView = view.findViewById(R.id.txt_balance)
        var txtHistoryDetails: TextView = view.findViewById(R.id.txt_history_details)
    }
}
