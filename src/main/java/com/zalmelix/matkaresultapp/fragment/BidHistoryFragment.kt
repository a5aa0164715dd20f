/*
 * Shows the signed-in user's bid history for a chosen date range, fetched through Retrofit.
 * onCreateView sets up the views, sets both dates to today and attaches date pickers that update
 * both the shown text and the query strings. onResume runs on every resume and is also called
 * directly by swipe-to-refresh and the search button. It checks connectivity, then getBidHistory
 * clears the shared list and enqueues the request. The callback refills that list or shows a
 * snackbar, and the back key swaps in HomeFragment.
 */
package com.zalmelix.matkaresultapp.fragment

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.textfield.TextInputEditText
import com.zalmelix.matkaresultapp.R
import com.zalmelix.matkaresultapp.adapter.BidHistoryAdapter
import com.zalmelix.matkaresultapp.api.ApiClient
import com.zalmelix.matkaresultapp.responce.BidHistoryData
import com.zalmelix.matkaresultapp.util.AppConfig
import com.zalmelix.matkaresultapp.util.PreferenceHelper
import com.zalmelix.matkaresultapp.util.ProgressView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class BidHistoryFragment : Fragment() {

    lateinit var helper: PreferenceHelper
    lateinit var progressView: ProgressView
    private lateinit var rvBidHistory: RecyclerView
    private lateinit var swipeContainer: SwipeRefreshLayout
    private lateinit var bidHistoryAdapter: BidHistoryAdapter
    /**
     * The adapter is given this same list instance, so adding to or clearing it and then notifying
     * the adapter is what changes the rows on screen.
     */
    private val dataDetails = ArrayList<BidHistoryData.Data.Result.ResultItem>()
    private lateinit var edtStartDate: TextInputEditText
    private lateinit var edtEndDate: TextInputEditText
    private lateinit var btnSearch: AppCompatButton
    /**
     * Query dates sent to the API in year-month-day order, kept apart from the day-month-year text
     * shown in the fields.
     */
    var startDate = ""
    var endDate = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView: View = inflater.inflate(R.layout.fragment_bid_history, container, false)
        progressView = ProgressView(requireActivity())
        helper = PreferenceHelper(requireActivity())
        swipeContainer=rootView.findViewById(R.id.swipeContainer)
       // Calling onResume directly reruns the connectivity check and the fetch, and also runs
       // super.onResume again.
       swipeContainer.setOnRefreshListener {
            onResume()
        }

        edtStartDate=rootView.findViewById(R.id.edt_start_date)
        edtEndDate=rootView.findViewById(R.id.edt_end_date)
        btnSearch=rootView.findViewById(R.id.btn_search)

        val currentDate = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Calendar.getInstance().time)
        edtStartDate.setText(currentDate)
        edtEndDate.setText(currentDate)

        // Today's date is set here with zero-padded fields. A date picked later is built without
        // padding, so day 5 of month index 2 gives "-3-5" at the end of the string.
        startDate= SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().time)
        endDate= SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().time)

        edtStartDate.setOnClickListener {
            showStartDatePicker()
        }

        edtEndDate.setOnClickListener {
            showEndDatePicker()
        }

        rvBidHistory=rootView.findViewById(R.id.rv_bid_history)
        rvBidHistory.layoutManager = LinearLayoutManager(activity)
        rvBidHistory.itemAnimator = DefaultItemAnimator()
        bidHistoryAdapter=BidHistoryAdapter(requireActivity(),dataDetails)
        rvBidHistory.adapter = bidHistoryAdapter

        // Searching uses whatever startDate and endDate hold, with no check that the start comes
        // before the end.
        btnSearch.setOnClickListener {
           onResume()
        }

        // Back key returns to the home screen
        rootView.isFocusableInTouchMode = true
        rootView.requestFocus()
        rootView.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                requireActivity().supportFragmentManager.beginTransaction().replace(
                    R.id.content_frame,
                    HomeFragment()
                ).commit()
                true
            } else {
                false
            }
        }

        return rootView
    }

    private fun showStartDatePicker() {

        // The picker opens on today's date, not on the date already chosen.
        val datePickerDialog = DatePickerDialog(
            requireActivity(),
            { _, year, month, dayOfMonth ->
                edtStartDate.setText("$dayOfMonth-${month + 1}-$year")
                startDate ="$year-${month + 1}-$dayOfMonth"
            },
            Calendar.getInstance().get(Calendar.YEAR),
            Calendar.getInstance().get(Calendar.MONTH),
            Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        )
        // Setting the limit one second before now keeps future days out of reach, so only today
        // and earlier can be picked.
        datePickerDialog.datePicker.maxDate = System.currentTimeMillis() - 1000
        datePickerDialog.show()
    }

    private fun showEndDatePicker() {
        val datePickerDialog = DatePickerDialog(
            requireActivity(),
            { _, year, month, dayOfMonth ->
                edtEndDate.setText("$dayOfMonth-${month + 1}-$year")
                endDate="$year-${month + 1}-$dayOfMonth"
            },
            Calendar.getInstance().get(Calendar.YEAR),
            Calendar.getInstance().get(Calendar.MONTH),
            Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        )
        datePickerDialog.datePicker.maxDate = System.currentTimeMillis() - 1000
        datePickerDialog.show()
    }

    override fun onResume() {
        super.onResume()
        // With no connection, the refresh spinner is stopped here because no callback will run to
        // stop it.
        if (AppConfig.isConnectionAvailable(requireActivity())) {
            getBidHistory()
        } else {
            swipeContainer.isRefreshing = false
            AppConfig.errorSnackBar(
                requireActivity().findViewById(android.R.id.content),
                getString(R.string.internet_msg)
            )
        }
    }

    private fun getBidHistory() {
        // Clearing first means repeated searches replace the rows instead of adding to them, and
        // the list stays empty if the request fails.
        dataDetails.clear()
        bidHistoryAdapter.notifyDataSetChanged()
        progressView.view()

        Log.e("Start Date",startDate)
        Log.e("End Date",endDate)

        // The stored auth token is sent as a Bearer header. The !! throws if the client method
        // returns null.
        val call: Call<BidHistoryData> =
            ApiClient.getClient.bidHistory("Bearer ${helper.auth}", startDate, endDate)!!
        call.enqueue(object : Callback<BidHistoryData> {
            @SuppressLint("NotifyDataSetChanged")
            override fun onResponse(call: Call<BidHistoryData>, response: Response<BidHistoryData>) {

                progressView.hide()
                // The spinner is turned off on a response and in onFailure alike.
                swipeContainer.isRefreshing = false
                // Once the fragment is detached, requireActivity and getString would throw, so the
                // callback stops after hiding the spinners.
                if (!isAdded) return
                // Only 500 and 401 get their own handling; any other status reaches the body
                // check, where a null body (as on most error replies) takes the error branch.
                if (response.code() == 500) {
                    AppConfig.errorSnackBar(
                        requireActivity().findViewById(android.R.id.content),
                        getString(R.string.internal_server_msg)
                    )
                } else if(response.code()==401){
                    AppConfig.unAuthDialog(requireActivity())
                } else if (response.body()?.error == false) {
                    // This check also requires the fragment to be visible, so a hidden but
                    // attached fragment drops the successful result.
                    if (isAttachedToActivity) {
                        // Rows are added only when the result exists and its list has at least one
                        // item. An empty or missing result shows "Bid History Not Found" instead.
                        if (response.body()!!.data?.result != null && response.body()!!.data?.result?.data!!.isNotEmpty()) {
                            dataDetails.addAll(response.body()!!.data?.result?.data!!)
                            bidHistoryAdapter.notifyDataSetChanged()
                        } else AppConfig.errorSnackBar(
                            requireActivity().findViewById(android.R.id.content),
                            "Bid History Not Found"
                        )
                    }
                } else AppConfig.errorSnackBar(
                    requireActivity().findViewById(android.R.id.content),
                    response.body()?.message ?: getString(R.string.internal_server_msg)
                )
            }

            // A failure whose throwable has no message shows the no-connection text instead.
            override fun onFailure(call: Call<BidHistoryData>, t: Throwable) {
                // This runs on network or conversion failures, and the spinners are cleared before
                // the isAdded check, the same as in onResponse.
                progressView.hide()
                swipeContainer.isRefreshing = false
                if (!isAdded) return
                AppConfig.errorSnackBar(
                    requireActivity().findViewById(android.R.id.content),
                    t.message ?: getString(R.string.internet_msg)
                )
            }
        })
    }

    /**
     * True only while the fragment is visible and has a host activity. It is read again each time
     * it is used.
     */
    val isAttachedToActivity: Boolean
        get() = isVisible && activity != null

}
