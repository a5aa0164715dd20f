/*
 * Loads the win history for a chosen date range from the API and shows it in a RecyclerView.
 * onCreate fills both date fields and the startDate and endDate strings with today, and wires two
 * date pickers that rewrite the field text and the matching API string together. Every fetch
 * starts in getWinHistory, reached through onResume, pull-to-refresh or the search button. It
 * empties the shared list, shows the progress view and enqueues a Retrofit call with the stored
 * token. On success it refills the list; other outcomes show a snackbar or the unauthorised
 * dialog.
 */
package com.zalmelix.matkaresultapp.activity

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.textfield.TextInputEditText
import com.zalmelix.matkaresultapp.R
import com.zalmelix.matkaresultapp.adapter.WinHistoryAdapter
import com.zalmelix.matkaresultapp.api.ApiClient
import com.zalmelix.matkaresultapp.responce.WinHistoryData
import com.zalmelix.matkaresultapp.util.AppConfig
import com.zalmelix.matkaresultapp.util.PreferenceHelper
import com.zalmelix.matkaresultapp.util.ProgressView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WinHistoryActivity : AppCompatActivity() {
    /**
     * The adapter receives this list at creation; getWinHistory clears and refills this same
     * instance and then calls notifyDataSetChanged, so it should not be reassigned.
     */
    private val dataDetails = ArrayList<WinHistoryData.Data.Result.ResultItem>()

    private lateinit var edtStartDate: TextInputEditText
    private lateinit var edtEndDate: TextInputEditText
    private lateinit var btnSearch: AppCompatButton

    private lateinit var rvWinHistory: RecyclerView
    private lateinit var winHistoryAdapter: WinHistoryAdapter
    private lateinit var swipeContainer: SwipeRefreshLayout

    /**
     * These API-format dates are set to today in onCreate, overwritten by the picker callbacks and
     * read at each fetch.
     */
    var startDate=""
    var endDate=""

    lateinit var helper: PreferenceHelper
    lateinit var progressView: ProgressView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_win_history)
        edtStartDate = findViewById(R.id.edt_start_date)
        edtEndDate = findViewById(R.id.edt_end_date)
        btnSearch = findViewById(R.id.btn_search)

        progressView = ProgressView(this)
        helper = PreferenceHelper(this)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = "Win History"


        swipeContainer = findViewById(R.id.swipeContainer)
        // Pull-to-refresh goes through onResume, which reruns getWinHistory with the current
        // dates; both network callbacks clear the spinner.
        swipeContainer.setOnRefreshListener {
            onResume()
        }


        // Fields show dd-MM-yyyy; the API gets yyyy-MM-dd
        edtStartDate.setText(
            SimpleDateFormat(
                "dd-MM-yyyy",
                Locale.getDefault()
            ).format(Calendar.getInstance().time)
        )

        edtEndDate.setText(
            SimpleDateFormat(
                "dd-MM-yyyy",
                Locale.getDefault()
            ).format(Calendar.getInstance().time)
        )

        startDate=SimpleDateFormat(
            "yyyy-MM-dd",
            Locale.getDefault()
        ).format(Calendar.getInstance().time)
        endDate=SimpleDateFormat(
            "yyyy-MM-dd",
            Locale.getDefault()
        ).format(Calendar.getInstance().time)

        edtStartDate.setOnClickListener {
            val datePickerDialog = DatePickerDialog(
                this,
                { _, year, monthOfYear, dayOfMonth ->
                    edtStartDate.setText("" + dayOfMonth + "-" + (monthOfYear + 1) + "-" + year)
                    // monthOfYear is zero-based, hence the +1. Values are not zero-padded, so day
                    // 5 of month index 2 gives "3-5" at the end, unlike the padded default set in
                    // onCreate.
                    startDate="$year-${(monthOfYear + 1)}-$dayOfMonth"
                },
                Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
            )
            // The limit is one second before now, so today stays selectable but later days do not.
            // The dialog always opens on today, not on the date already in the field.
            datePickerDialog.datePicker.maxDate = System.currentTimeMillis() - 1000
            datePickerDialog.show()
        }

        edtEndDate.setOnClickListener {
            val datePickerDialog = DatePickerDialog(
                this,
                { _, year, monthOfYear, dayOfMonth ->
                    edtEndDate.setText("" + dayOfMonth + "-" + (monthOfYear + 1) + "-" + year)
                    // Mirrors the start picker but writes endDate.
                    endDate="$year-${(monthOfYear + 1)}-$dayOfMonth"
                },
                Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
            )
            datePickerDialog.datePicker.maxDate = System.currentTimeMillis() - 1000
            datePickerDialog.show()
        }


        rvWinHistory = findViewById(R.id.rv_win_history)
        val mLayoutManager = LinearLayoutManager(this)
        rvWinHistory.layoutManager = mLayoutManager
        rvWinHistory.itemAnimator = DefaultItemAnimator()
        // dataDetails starts empty, so rows appear only after the first successful fetch.
        winHistoryAdapter = WinHistoryAdapter(0, this, dataDetails)
        rvWinHistory.adapter = winHistoryAdapter

        // Search also goes through onResume, so the fetch uses whichever dates were picked last.
        btnSearch.setOnClickListener {
            onResume()
        }
    }

    /**
     * This runs on every resume, including right after onCreate, so the default today-to-today
     * range loads at once.
     */
    override fun onResume() {
        super.onResume()
        getWinHistory()
    }

    private fun getWinHistory() {
        // Clearing and notifying before the request empties the screen while loading. If the call
        // fails or returns an error, the list stays empty.
        dataDetails.clear()
        winHistoryAdapter.notifyDataSetChanged()
        progressView.view()

        // The token is read from PreferenceHelper on each call and sent as a Bearer header along
        // with both dates.
        val call: Call<WinHistoryData> = ApiClient.getClient.starlineWinHistory(
            "Bearer ${helper.auth}",startDate,endDate)!!
        call.enqueue(object : Callback<WinHistoryData> {
            override fun onResponse(call: Call<WinHistoryData>, response: Response<WinHistoryData>) {
                progressView.hide()
                swipeContainer.isRefreshing = false

                // 500 and 401 are handled before the body is read. Other error responses have no
                // parsed body and show the server error message.
                if (response.code() == 500) {
                    AppConfig.errorSnackBar(findViewById(android.R.id.content), getString(R.string.internal_server_msg))
                } else {
                    if (response.code() == 401) {
                        AppConfig.unAuthDialog(this@WinHistoryActivity)
                    } else {
                        // If the body is null, the safe call yields null, which is not false. That
                        // case goes to the snackbar with the fallback message.
                        if (response.body()?.error == false) {
                            // Items are appended to the list that was cleared at the start of this
                            // fetch.
                            dataDetails.addAll(response.body()!!.data!!.result!!.data!!)
                            winHistoryAdapter.notifyDataSetChanged()

                        } else {
                            AppConfig.errorSnackBar(
                                findViewById(android.R.id.content),
                                response.body()?.message ?: getString(R.string.internal_server_msg)
                            )
                        }

                    }
                }
            }

            override fun onFailure(call: Call<WinHistoryData>, t: Throwable) {
                progressView.hide()
                swipeContainer.isRefreshing = false
                // When the throwable has no message, the internet message is shown instead.
                AppConfig.errorSnackBar(findViewById(android.R.id.content), t.message ?: getString(R.string.internet_msg))
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            // The toolbar up arrow enabled in onCreate acts as back, and the return value still
            // comes from super.
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
