/*
 * Shows a list of win history entries for a chosen date range, fetched from the server and bound
 * to a RecyclerView. onCreateView wires the two date fields, the search button, swipe refresh and
 * the back key, and every reload path (resume, search, swipe) ends in getWinHistory. That method
 * empties the shared list, shows a progress view and enqueues an authorized Retrofit call with the
 * text of the two date fields. The callback hides the indicators, handles 500 and 401 codes, then
 * refills the list or shows a snackbar.
 */
package com.zalmelix.matkaresultapp.fragment

import android.app.DatePickerDialog
import android.os.Bundle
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

class WinHistoryFragment : Fragment() {

    lateinit var progressView: ProgressView
    lateinit var helper: PreferenceHelper
    private lateinit var rvWinHistory: RecyclerView
    private lateinit var edtStartDate: TextInputEditText
    private lateinit var edtEndDate: TextInputEditText
    private lateinit var swipeContainer: SwipeRefreshLayout

    private lateinit var winHistoryAdapter: WinHistoryAdapter
    private lateinit var btnSearch: AppCompatButton

    /**
     * Backing list for the adapter. getWinHistory clears it before each request and appends the
     * server's result items on success, notifying the adapter after each change.
     */
    private val dataDetails = ArrayList<WinHistoryData.Data.Result.ResultItem>()

    /**
     * Set to today in yyyy-MM-dd and later overwritten by the pickers in year-month-day form
     * without zero padding. The request in getWinHistory reads the text fields, not these.
     */
    var startDate = ""
    var endDate = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_win_history, container, false)


        edtStartDate = rootView.findViewById(R.id.edt_start_date)
        edtEndDate = rootView.findViewById(R.id.edt_end_date)
        btnSearch = rootView.findViewById(R.id.btn_search)
        progressView = ProgressView(requireActivity())
        helper = PreferenceHelper(requireActivity())

        swipeContainer = rootView.findViewById(R.id.swipeContainer)
        // Pulling down reloads through onResume, which calls getWinHistory. Both callbacks clear
        // the spinner.
        swipeContainer.setOnRefreshListener {
            onResume()
        }


        // Both fields start at today's date as dd-MM-yyyy, and that text is what the request sends
        // until a picker replaces it.
        val todayDate = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Calendar.getInstance().time)

        edtStartDate.setText(todayDate)
        edtEndDate.setText(todayDate)

        startDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().time)
        endDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().time)


        edtStartDate.setOnClickListener {

            // The picker opens on today. Its month is zero-based, so the listener adds one, and it
            // writes day-month-year text without zero padding, so day 5 in month index 2 appears
            // as 5-3 followed by the year.
            val mDatePicker = DatePickerDialog(
                requireActivity(),
                { _, selectedyear, selectedmonth, selectedday ->
                    edtStartDate.setText(
                        ("" + selectedday + "-" + (selectedmonth + 1)
                                + "-" + selectedyear)
                    )

                    startDate = "${selectedyear}-${selectedmonth + 1}-${selectedday}"

                },
                Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
            )
            // Subtracting one second from now limits selection to today or earlier.
            mDatePicker.datePicker.maxDate = System.currentTimeMillis() - 1000
            mDatePicker.show()
        }


        // Mirrors the start picker but updates the end field and endDate.
        edtEndDate.setOnClickListener {

            val mDatePicker = DatePickerDialog(
                requireActivity(),
                { _, selectedyear, selectedmonth, selectedday ->
                    edtEndDate.setText(
                        ("" + selectedday + "-" + (selectedmonth + 1)
                                + "-" + selectedyear)
                    )

                    endDate = "${selectedyear}-${selectedmonth + 1}-${selectedday}"

                },
                Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
            )
            mDatePicker.datePicker.maxDate = System.currentTimeMillis() - 1000
            mDatePicker.show()
        }

        rvWinHistory = rootView.findViewById(R.id.rv_win_history)
        rvWinHistory.layoutManager = LinearLayoutManager(activity)
        rvWinHistory.itemAnimator = DefaultItemAnimator()

        // The adapter is given dataDetails, which getWinHistory mutates before calling
        // notifyDataSetChanged.
        winHistoryAdapter = WinHistoryAdapter(1,requireActivity(), dataDetails)
        rvWinHistory.adapter = winHistoryAdapter



        btnSearch.setOnClickListener {
            onResume()
        }

        // The root view must be focusable and focused so its key listener receives the back key.
        rootView.isFocusableInTouchMode = true
        rootView.requestFocus()
        rootView.setOnKeyListener(View.OnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                // On key release, back swaps HomeFragment into content_frame without adding to the
                // back stack. Returning true consumes the event so it is not handled again.
                requireActivity().supportFragmentManager.beginTransaction().replace(R.id.content_frame, HomeFragment())
                    .commit()
                return@OnKeyListener true
            }
            false
        })


        return rootView
    }

    /**
     * Runs on each lifecycle resume and also when called directly by the search button and swipe
     * refresh, so each of these refetches.
     */
    override fun onResume() {
        super.onResume()

        getWinHistory()

    }

    private fun getWinHistory() {

        // Clearing and notifying first empties the screen while the request runs, so a failed or
        // empty response leaves no stale rows.
        dataDetails.clear()
        winHistoryAdapter.notifyDataSetChanged()

        progressView.view()

        // The stored token is sent as a Bearer header. enqueue returns at once and the result
        // arrives later in one of the two callbacks.
        val call = ApiClient.getClient.winHistory("Bearer ${helper.auth}",edtStartDate.text.toString(),edtEndDate.text.toString())
        call!!.enqueue(object : Callback<WinHistoryData> {

            override fun onResponse(call: Call<WinHistoryData>, response: Response<WinHistoryData>) {

                // Indicators are reset before the isAdded check so they stop even after detaching,
                // where requireActivity and getString would throw.
                progressView.hide()

                swipeContainer.isRefreshing = false
                if (!isAdded) return

                // A 500 shows a server error snackbar and a 401 opens the unauthorized dialog.
                // Other codes fall through to the body check, where a missing body counts as
                // failure.
                when (response.code()) {

                    500 -> {
                        AppConfig.errorSnackBar(
                            requireActivity().findViewById(android.R.id.content),
                            getString(R.string.internal_server_msg)
                        )
                        return
                    }

                    401 -> {
                        AppConfig.unAuthDialog(requireActivity())
                        return
                    }

                }

                if (response.body()?.error == false) {

                    // Rows are added only while the fragment is visible with an activity. An empty
                    // result list shows a not-found snackbar instead.
                    if (isAttachedToActivity()) {

                        val result = response.body()!!.data?.result
                        if (result != null && result.data!!.isNotEmpty()) {

                            dataDetails.addAll(result.data!!)
                            winHistoryAdapter.notifyDataSetChanged()

                        } else {
                            AppConfig.errorSnackBar(
                                requireActivity().findViewById(android.R.id.content),
                                "Win History Not Found"
                            )
                        }
                    }

                } else {
                    // Uses the server's message when present, otherwise the generic server error
                    // text.
                    AppConfig.errorSnackBar(
                        requireActivity().findViewById(android.R.id.content),
                        response.body()?.message ?: getString(R.string.internal_server_msg)
                    )
                }

            }

            // A network failure hides the progress view and stops the refresh spinner.
            override fun onFailure(call: Call<WinHistoryData>, t: Throwable) {
                progressView.hide()
                swipeContainer.isRefreshing = false
                // After detaching, only the indicators are reset. The snackbar prefers the
                // exception's message over the generic internet text.
                if (!isAdded) return
                AppConfig.errorSnackBar(requireActivity().findViewById(android.R.id.content), t.message ?: getString(R.string.internet_msg))
            }
        })
    }

    /**
     * Stricter than isAdded, because isVisible also requires the fragment's view to be attached
     * and shown, not hidden.
     */
    fun isAttachedToActivity(): Boolean {
        return isVisible && activity != null
    }

}
