/*
 * Shows the signed-in user's bid history for a chosen date range, with today as the default range.
 * Each load goes through onResume, which runs on resume, on swipe refresh and when Search is
 * tapped. onResume checks connectivity and then calls getBidHistory. That method clears the list
 * the adapter shares, requests the range with a bearer token, and refills the list. Every response
 * and failure hides both the progress view and the refresh spinner.
 */
package com.zalmelix.matkaresultapp.activity

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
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

class BidHistoryActivity : AppCompatActivity() {

    private lateinit var rvBidHistory: RecyclerView
    private lateinit var bidHistoryAdapter: BidHistoryAdapter
    /**
     * This one list object is handed to the adapter and changed in place with clear and addAll
     * before each notify, so it must never be reassigned.
     */
    private val dataDetails: ArrayList<BidHistoryData.Data.Result.ResultItem> =
        ArrayList()

    lateinit var progressView: ProgressView
    lateinit var helper: PreferenceHelper

    private lateinit var swipeContainer: SwipeRefreshLayout

    private lateinit var edtStartDate: TextInputEditText
    private lateinit var edtEndDate: TextInputEditText
    private lateinit var btnSearch: AppCompatButton
    /**
     * These are the range strings sent to the API. They start as today in yyyy-MM-dd, while the
     * picker callbacks write the month and day with no leading zeros.
     */
    var startDate = ""
    var endDate = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_bid_history)
        progressView = ProgressView(this)
        helper = PreferenceHelper(this)

        swipeContainer = findViewById(R.id.swipeContainer)
        edtStartDate = findViewById(R.id.edt_start_date)
        edtEndDate = findViewById(R.id.edt_end_date)
        btnSearch = findViewById(R.id.btn_search)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = "Bid History"

        // The refresh gesture calls onResume directly, so it reuses the connectivity check and the
        // reload.
        swipeContainer.setOnRefreshListener { onResume() }

        /*Set Current Date*/
        val date = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Calendar.getInstance().time)
        edtStartDate.setText(date)
        edtEndDate.setText(date)

        // A separate pattern is kept because the fields show day-month-year, while the request
        // uses year-month-day.
        val spDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().time)
        startDate = spDate
        endDate = spDate

        edtStartDate.setOnClickListener {
            // The picker always opens on today's date, not on the date already chosen.
            val datePickerDialog = DatePickerDialog(this,
                { view, year, monthOfYear, dayOfMonth ->
                    edtStartDate.setText("$dayOfMonth-${monthOfYear + 1}-$year")
                    // monthOfYear is zero-based, so 0 is stored as month 1. The displayed text and
                    // the request string get the same date in opposite orders.
                    startDate = "$year-${monthOfYear + 1}-$dayOfMonth"
                }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
            )
            // The upper limit is one second before now, which keeps days after today from being
            // picked.
            datePickerDialog.datePicker.maxDate = System.currentTimeMillis() - 1000
            datePickerDialog.show()
        }

        edtEndDate.setOnClickListener {
            val datePickerDialog = DatePickerDialog(this,
                { view, year, monthOfYear, dayOfMonth ->
                    edtEndDate.setText("$dayOfMonth-${monthOfYear + 1}-$year")
                    endDate = "$year-${monthOfYear + 1}-$dayOfMonth"
                }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
            )
            datePickerDialog.datePicker.maxDate = System.currentTimeMillis() - 1000
            datePickerDialog.show()
        }

        rvBidHistory = findViewById(R.id.rv_bid_history)
        rvBidHistory.layoutManager = LinearLayoutManager(this)
        rvBidHistory.itemAnimator = DefaultItemAnimator()
        // The adapter holds the same dataDetails reference, so notifyDataSetChanged is enough to
        // show changes.
        bidHistoryAdapter = BidHistoryAdapter(this, dataDetails)
        rvBidHistory.adapter = bidHistoryAdapter

        // Search reloads with whatever startDate and endDate hold at that moment.
        btnSearch.setOnClickListener { onResume() }
    }

    override fun onResume() {
        super.onResume()
        if (AppConfig.isConnectionAvailable(this)) {
            getBidHistory()
        } else {
            // No request is made on this branch, so the refresh spinner has to be stopped here.
            swipeContainer.isRefreshing = false
            AppConfig.errorSnackBar(findViewById(android.R.id.content), getString(R.string.internet_msg))
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun getBidHistory() {
        // The list is emptied before the request, so it stays empty if the call fails or returns
        // an error.
        dataDetails.clear()
        bidHistoryAdapter.notifyDataSetChanged()
        progressView.view()
        Log.e("Start Date", startDate)
        Log.e("End Date", endDate)

        // The stored auth token goes into the Bearer header. The !! throws if the client returns
        // no Call.
        val call: Call<BidHistoryData> = ApiClient.getClient.starlineBidHistory("Bearer ${helper.auth}", startDate, endDate)!!

        call.enqueue(object : Callback<BidHistoryData?> {
            @SuppressLint("NotifyDataSetChanged")
            override fun onResponse(call: Call<BidHistoryData?>, response: Response<BidHistoryData?>) {
                progressView.hide()
                swipeContainer.isRefreshing = false
                // Status codes 500 and 401 are checked before the body is read. 401 opens the
                // unauthorised dialog instead of a snackbar.
                if (response.code() == 500) {
                    AppConfig.errorSnackBar(findViewById(android.R.id.content), getString(R.string.internal_server_msg))
                } else if (response.code() == 401) {
                    AppConfig.unAuthDialog(this@BidHistoryActivity)
                } else {
                    // Rows are added only when error is exactly false. A missing body or error
                    // true shows the server message, or the generic server text if there is none.
                    if (response.body()?.error == false) {
                        // A null at any level of the nested data path throws here.
                        dataDetails.addAll(response.body()!!.data!!.result!!.data!!)
                        bidHistoryAdapter.notifyDataSetChanged()

                    } else AppConfig.errorSnackBar(findViewById(android.R.id.content), response.body()?.message ?: getString(R.string.internal_server_msg))
                }
            }

            override fun onFailure(call: Call<BidHistoryData?>, t: Throwable) {
                progressView.hide()
                swipeContainer.isRefreshing = false
                // On transport failures, the exception's message is shown, falling back to the
                // internet message.
                AppConfig.errorSnackBar(findViewById(android.R.id.content), t.message ?: getString(R.string.internet_msg))
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar up arrow acts like the back button.
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
