/*
 * Shows a result chart for one game in a grid, fetched from the API for the game passed in the
 * fragment arguments. onCreateView binds the views, reads the "GameDetails" argument, builds the
 * adapter over a shared list, and wires up swipe-to-refresh and the back key. onResume runs on
 * start and on each refresh; it checks connectivity and then calls getChartData. That method
 * clears the list, sends the request with the saved token, and on success refills the same list
 * and attaches the adapter to the grid.
 */
package com.zalmelix.matkaresultapp.fragment

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.zalmelix.matkaresultapp.R
import com.zalmelix.matkaresultapp.adapter.GridRVAdapter
import com.zalmelix.matkaresultapp.api.ApiClient
import com.zalmelix.matkaresultapp.api.ApiInterface
import com.zalmelix.matkaresultapp.responce.ListData
import com.zalmelix.matkaresultapp.responce.ResultChartData
import com.zalmelix.matkaresultapp.util.AppConfig
import com.zalmelix.matkaresultapp.util.PreferenceHelper
import com.zalmelix.matkaresultapp.util.ProgressView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChartFragment : Fragment() {
    private lateinit var idGRV: GridView
    private lateinit var swipeContainer: SwipeRefreshLayout
    private lateinit var txtResult: TextView
    private lateinit var gridAdapter: GridRVAdapter
    /**
     * The adapter wraps this same list. It is cleared before each request and refilled on success,
     * so the adapter is never rebuilt.
     */
    private val dataDetails = ArrayList<ResultChartData.Data.ResultItem>()
    lateinit var helper: PreferenceHelper
    lateinit var progressView: ProgressView
    private lateinit var listDetails: ListData.Data.ResultItem

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_chart, container, false)
        idGRV = view.findViewById(R.id.idGRV)
        swipeContainer = view.findViewById(R.id.swipeContainer)
        txtResult = view.findViewById(R.id.txt_result)
        progressView = ProgressView(requireActivity())
        helper = PreferenceHelper(requireActivity())
        // The "GameDetails" argument is required. If it is missing, casting null to a non-null
        // type throws while the view is being created.
        listDetails = arguments?.getSerializable("GameDetails") as ListData.Data.ResultItem
        txtResult.text = listDetails.gameName + " Result Chart"
        gridAdapter = GridRVAdapter(dataDetails, requireActivity())

        // A refresh reuses onResume, so the connectivity check and the reload follow the same path
        // as the first load.
        swipeContainer.setOnRefreshListener { onResume() }

        // Back key returns to the home screen
        view.isFocusableInTouchMode = true
        // The view must hold focus to receive key events. Without this, the key listener below
        // never fires.
        view.requestFocus()
        view.setOnKeyListener { _, keyCode, event ->
            if (event.action === KeyEvent.ACTION_UP && keyCode === KeyEvent.KEYCODE_BACK) {
                requireActivity().supportFragmentManager.beginTransaction().replace(R.id.content_frame, HomeFragment()).commit()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }

        return view
    }

    override fun onResume() {
        super.onResume()
        if (AppConfig.isConnectionAvailable(requireActivity())) {
            getChartData()
        } else {
            swipeContainer.isRefreshing = false
            AppConfig.errorSnackBar(requireActivity().findViewById(android.R.id.content), getString(R.string.internet_msg))
        }
    }

    private fun getChartData() {
        progressView.view()
        // Clearing and notifying first removes the old chart from the grid while the new one
        // loads.
        dataDetails.clear()
        gridAdapter.notifyDataSetChanged()
        val apiService: ApiInterface = ApiClient.getClient
        val call = apiService.resultChart("Bearer " + helper.auth, listDetails.id.toString())
        call!!.enqueue(object : Callback<ResultChartData?> {
            override fun onResponse(call: Call<ResultChartData?>, response: Response<ResultChartData?>) {
                progressView.hide()
                // Stops the refresh spinner on every response and failure.
                swipeContainer.isRefreshing = false
                // Once the fragment is detached, requireActivity would throw, so all UI work stops
                // here.
                if (!isAdded) return
                if (response.code() == 500) {
                    AppConfig.errorSnackBar(requireActivity().findViewById(android.R.id.content), getString(R.string.internal_server_msg))
                } else if (response.code() == 401) {
                    AppConfig.unAuthDialog(requireActivity())
                } else {
                    // Comparing with false also rules out a null body. A null data or result field
                    // would still throw at the !! below.
                    if (response.body()?.error == false) {
                        if (isAttachedToActivity()) {
                            dataDetails.addAll(response.body()?.data?.result!!)
                            // The adapter is assigned only after the items are added, so the grid
                            // shows the new rows.
                            idGRV.adapter = gridAdapter
                        }
                    } else {
                        AppConfig.errorSnackBar(requireActivity().findViewById(android.R.id.content), response.body()?.message ?: getString(R.string.internal_server_msg))
                    }
                }
            }

            override fun onFailure(call: Call<ResultChartData?>, t: Throwable) {
                progressView.hide()
                swipeContainer.isRefreshing = false
                if (!isAdded) return
                AppConfig.errorSnackBar(requireActivity().findViewById(android.R.id.content), t.message ?: getString(R.string.internet_msg))
            }
        })
    }

    fun isAttachedToActivity(): Boolean {
        // isVisible is false while the fragment is hidden, so a response that arrives then adds
        // nothing to the list.
        return isVisible && activity != null
    }
}
