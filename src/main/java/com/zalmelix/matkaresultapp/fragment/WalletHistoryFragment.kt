/*
 * Shows the signed-in user's wallet transactions in a swipe-to-refresh list, filtered by the
 * "type" argument. newInstance stores the type, and onCreateView reads it and wires the list,
 * adapter, refresh gesture and back key. onResume, and each swipe refresh, checks connectivity and
 * then calls getWalletHistory. That method empties the shared list, sends an authorized request,
 * refills the list from the reply according to the type and notifies the adapter. Failures become
 * snackbars, or an unauthorized dialog on 401.
 */
package com.zalmelix.matkaresultapp.fragment

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zalmelix.matkaresultapp.R
import com.zalmelix.matkaresultapp.adapter.WalletHistoryAdapter
import com.zalmelix.matkaresultapp.api.ApiClient
import com.zalmelix.matkaresultapp.responce.WalletHistoryData
import com.zalmelix.matkaresultapp.util.AppConfig
import com.zalmelix.matkaresultapp.util.PreferenceHelper
import com.zalmelix.matkaresultapp.util.ProgressView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WalletHistoryFragment() : Fragment() {

    lateinit var helper: PreferenceHelper
    lateinit var progressView: ProgressView
    var type = ""

    /**
     * Handed to the adapter by reference, so it is changed in place and the adapter is notified
     * after each change.
     */
    private val dataDetails = ArrayList<WalletHistoryData.Data.Result.ResultItem>()
    private lateinit var walletHistoryAdapter: WalletHistoryAdapter
    private lateinit var swipeContainer: SwipeRefreshLayout
    private lateinit var rvWalletHistory: RecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_wallet_history, container, false)

        // A missing argument becomes the text "null", which matches neither "ALL" nor "IN" and so
        // takes the debit branch.
        type = requireArguments().getString("type").toString()

        rvWalletHistory = view.findViewById(R.id.rv_wallet_history)
        rvWalletHistory.layoutManager = LinearLayoutManager(activity)
        rvWalletHistory.itemAnimator = DefaultItemAnimator()
        progressView = ProgressView(requireActivity())
        helper = PreferenceHelper(requireActivity())
        walletHistoryAdapter = WalletHistoryAdapter(requireActivity(), dataDetails)
        rvWalletHistory.adapter = walletHistoryAdapter
        swipeContainer = view.findViewById(R.id.swipeContainer)

        // A pull reruns the onResume path, so it refetches; the spinner is stopped in the offline
        // branch or in the request callbacks.
        swipeContainer.setOnRefreshListener {
            onResume()
        }

        // The root view must be focused in touch mode to receive the back key in the listener
        // below.
        view.isFocusableInTouchMode = true
        view.requestFocus()
        // Only the key release acts: it swaps HomeFragment into content_frame and returns true to
        // consume the event, while the press returns false.
        view.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                requireActivity().supportFragmentManager.beginTransaction()
                    .replace(R.id.content_frame, HomeFragment())
                    .commit()
                true
            } else {
                false
            }
        }

        return view
    }

    override fun onResume() {
        super.onResume()
        if (AppConfig.isConnectionAvailable(requireActivity())) {
            getWalletHistory()
        } else {
            // Offline, the list keeps whatever it already shows.
            swipeContainer.isRefreshing = false
            AppConfig.errorSnackBar(
                requireActivity().findViewById(android.R.id.content),
                getString(R.string.internet_msg)
            )
        }
    }

    private fun getWalletHistory() {
        // Clearing first keeps repeated resumes or refreshes from duplicating rows.
        dataDetails.clear()
        walletHistoryAdapter.notifyDataSetChanged()
        progressView.view()
        // The stored auth token is sent as a Bearer header.
        val call = ApiClient.getClient.walletHistory("Bearer ${helper.auth}")
        call!!.enqueue(object : Callback<WalletHistoryData> {
            override fun onResponse(
                call: Call<WalletHistoryData>,
                response: Response<WalletHistoryData>
            ) {
                // Indicators are stopped before the isAdded check, so they stop even when the
                // reply comes after the fragment has left its activity.
                progressView.hide()
                swipeContainer.isRefreshing = false
                // Past this point requireActivity and getString need an attached fragment.
                if (!isAdded) return
                // Status codes 500 and 401 are handled before the body is read.
                if (response.code() == 500) {
                    AppConfig.errorSnackBar(
                        requireActivity().findViewById(android.R.id.content),
                        getString(R.string.internal_server_msg)
                    )
                } else if (response.code() == 401) {
                    AppConfig.unAuthDialog(requireActivity())
                } else {
                    // Only an explicit false passes; a null body or null flag goes to the message
                    // branch, which falls back to the server-error text.
                    if (response.body()?.error == false) {
                        // This also needs the fragment to be visible, so a hidden page drops the
                        // reply.
                        if (isAttachedToActivity()) {
                            val result = response.body()!!.data?.result
                            if (result != null && result.data!!.isNotEmpty()) {
                                // For items credit, debit, credit, "ALL" adds 3, "IN" adds 2 and
                                // any other type adds 1; the matches are case-sensitive.
                                if (type == "ALL") {
                                    dataDetails.addAll(result.data!!)
                                } else if (type == "IN") {
                                    result.data?.forEach { data ->
                                        if (data.type.equals("credit")) {
                                            dataDetails.add(data)
                                        }
                                    }
                                } else {
                                    result.data?.forEach { data ->
                                        if (data.type.equals("debit")) {
                                            dataDetails.add(data)
                                        }
                                    }
                                }
                                walletHistoryAdapter.notifyDataSetChanged()
                            } else {
                                // Shown when the result is null or its list is empty.
                                AppConfig.errorSnackBar(
                                    requireActivity().findViewById(android.R.id.content),
                                    "Wallet History Not Found"
                                )
                            }
                        }
                    } else {
                        AppConfig.errorSnackBar(
                            requireActivity().findViewById(android.R.id.content),
                            response.body()?.message ?: getString(R.string.internal_server_msg)
                        )
                    }
                }
            }

            override fun onFailure(call: Call<WalletHistoryData>, t: Throwable) {
                progressView.hide()
                swipeContainer.isRefreshing = false
                if (!isAdded) return
                // A null throwable message shows the connection message instead.
                AppConfig.errorSnackBar(
                    requireActivity().findViewById(android.R.id.content),
                    t.message ?: getString(R.string.internet_msg)
                )
            }
        })
    }

    companion object {
        fun newInstance(type: String): WalletHistoryFragment {
            val myFragment = WalletHistoryFragment()
            val args = Bundle()
            args.putString("type", type)
            myFragment.arguments = args
            return myFragment
        }
    }

    fun isAttachedToActivity() = isVisible && getActivity() != null

}
