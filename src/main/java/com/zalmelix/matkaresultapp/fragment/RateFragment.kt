/*
 * Loads game rate rows from the server and lists them in a RecyclerView inside a pull-to-refresh
 * container. Every resume and every pull checks connectivity. With a connection it refetches;
 * without one it stops the spinner and shows a no-internet snackbar. getRate empties the shared
 * dataDetails list, which backs the adapter, before each request and appends the response rows on
 * success, so the list holds at most one response's rows. The back key replaces the content with
 * HomeFragment.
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
import com.zalmelix.matkaresultapp.adapter.RateAdapter
import com.zalmelix.matkaresultapp.api.ApiClient
import com.zalmelix.matkaresultapp.responce.RateData
import com.zalmelix.matkaresultapp.util.AppConfig
import com.zalmelix.matkaresultapp.util.PreferenceHelper
import com.zalmelix.matkaresultapp.util.ProgressView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RateFragment : Fragment() {

    lateinit var progressView: ProgressView
    lateinit var helper: PreferenceHelper
    lateinit var rvRate: RecyclerView
    /**
     * This is the same list instance handed to RateAdapter. It is cleared and refilled in place
     * and never reassigned, so the adapter always reads its current contents.
     */
    private val dataDetails = ArrayList<Array<String>>()
    private lateinit var rateAdapter: RateAdapter
    private lateinit var swipeContainer: SwipeRefreshLayout

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView: View = inflater.inflate(R.layout.fragment_rate, container, false)

        progressView= ProgressView(requireActivity())
        helper= PreferenceHelper(requireActivity())
        rvRate=rootView.findViewById(R.id.rv_rate)
        rvRate.layoutManager = LinearLayoutManager(activity)
        rvRate.itemAnimator = DefaultItemAnimator()

        swipeContainer = rootView.findViewById(R.id.swipeContainer)
        // A pull calls onResume directly, so a refresh goes through the same connectivity check
        // and fetch as returning to the screen, including super.onResume.
        swipeContainer.setOnRefreshListener {
            onResume()
        }

        // The adapter is built here but only attached to rvRate after a successful response.
        rateAdapter=RateAdapter(requireActivity(), dataDetails)

        // Focus is needed so the key listener receives the back key; only the back key's UP event
        // is consumed.
        rootView.isFocusableInTouchMode = true
        rootView.requestFocus()
        rootView.setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                requireActivity().supportFragmentManager.beginTransaction()
                    .replace(R.id.content_frame, HomeFragment()).commit()
                return@setOnKeyListener true
            }
            false
        }

        return rootView
    }

    override fun onResume() {
        super.onResume()
        // onResume runs after onCreateView, so swipeContainer, rateAdapter and helper are
        // initialised by the time they are used here.
        if (AppConfig.isConnectionAvailable(requireActivity())) {
            getRate()
        } else {
            // No request is made on this path, so no callback would stop a spinner started by a
            // pull; it is stopped here.
            swipeContainer.isRefreshing = false
            val coordinatorLayout =
                requireActivity().findViewById<View>(android.R.id.content)
            AppConfig.errorSnackBar(coordinatorLayout, getString(R.string.internet_msg))
        }
    }

    private fun getRate() {
        progressView.view()
        // Old rows are cleared and the adapter notified before the request, so they vanish while
        // loading. Any outcome other than success leaves the list empty.
        dataDetails.clear()
        rateAdapter.notifyDataSetChanged()

        // The auth header is built the same way, as "Bearer " plus the stored token.
        val call = ApiClient.getClient.gameRate("Bearer "+helper.auth)

        call.enqueue(object : Callback<RateData?> {
            override fun onResponse(
                call: Call<RateData?>,
                response: Response<RateData?>
            ) {
                // The progress view and the refresh spinner are stopped on every outcome.
                progressView.hide()
                swipeContainer.isRefreshing = false
                if (!isAdded) return
                // A 500 shows the generic server snackbar and adds no rows.
                if (response.code() == 500) {
                    val coordinatorLayout =
                        requireActivity().findViewById<View>(android.R.id.content)
                    AppConfig.errorSnackBar(coordinatorLayout, getString(R.string.internal_server_msg))
                    return
                } else if (response.code() == 401) {
                    // A 401 opens the unauthorised dialog and leaves the list empty.
                    AppConfig.unAuthDialog(requireActivity())
                } else {
                    if (response.body()?.error==false) {
                        // Rows are added only while the fragment is visible and has an activity.
                        // Otherwise the response is dropped and the list stays empty until the
                        // next resume or pull.
                        if (isAttachedToActivity()){
                            dataDetails.addAll(response.body()!!.data!!.result!!)
                            // Setting the adapter here makes the RecyclerView bind the filled
                            // list; later successes set the same adapter instance again.
                            rvRate.adapter = rateAdapter
                        }


                    } else {
                        val coordinatorLayout =
                            requireActivity().findViewById<View>(android.R.id.content)
                        // The body's message is preferred, falling back to the generic server
                        // message when the body or its message is null.
                        AppConfig.errorSnackBar(coordinatorLayout, response.body()?.message ?: getString(R.string.internal_server_msg))
                    }
                }
            }

            override fun onFailure(call: Call<RateData?>, t: Throwable) {
                progressView.hide()
                swipeContainer.isRefreshing = false
                if (!isAdded) return
                val coordinatorLayout = requireActivity().findViewById<View>(android.R.id.content)
                // The throwable's message is shown if present, otherwise the no-internet message;
                // the list stays empty.
                AppConfig.errorSnackBar(coordinatorLayout, t.message ?: getString(R.string.internet_msg))
            }
        })
    }

    /**
     * isVisible is true only when the fragment is added, not hidden, and its view is attached and
     * visible; the activity check is an additional guard.
     */
    fun isAttachedToActivity(): Boolean {
        return isVisible && activity != null
    }
}
