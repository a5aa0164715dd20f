/*
 * Lets the signed-in user move points from their balance to another user, named by phone number.
 * When the view is created, the dashboard request loads the balance into the stored preferences
 * and into the wallet view in the toolbar. The transfer button first checks the phone and points
 * fields. It then runs three calls in a chain: dashboard(1) checks the amount against a fresh
 * balance, getSettings checks it against the server's minimum and maximum, and fundTransfer sends
 * it. Each step starts the next only from its success branch, so a failure at any stage ends the
 * chain with a snackbar.
 */
package com.zalmelix.matkaresultapp.fragment

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputEditText
import com.zalmelix.matkaresultapp.R
import com.zalmelix.matkaresultapp.api.ApiClient
import com.zalmelix.matkaresultapp.responce.DashboardData
import com.zalmelix.matkaresultapp.responce.RegisterData
import com.zalmelix.matkaresultapp.responce.SettingsData
import com.zalmelix.matkaresultapp.util.AppConfig
import com.zalmelix.matkaresultapp.util.PreferenceHelper
import com.zalmelix.matkaresultapp.util.ProgressView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TransferFragment : Fragment() {

    /**
     * Set in onCreateView. It supplies the bearer token for every request and stores the balance
     * that dashboard writes and then reads back for its check.
     */
    lateinit var helper: PreferenceHelper
    /**
     * All three requests share this one progress view. Each request shows it before enqueueing,
     * and both callbacks hide it on their first line. That order hides the view even when the
     * fragment is no longer added and the rest of the callback is skipped.
     */
    lateinit var progressView: ProgressView

    private lateinit var edtNumber: TextInputEditText
    private lateinit var edtPoints: TextInputEditText
    private lateinit var btnTransferFunds: TextView
    /**
     * Assigned only in onCreateOptionsMenu, so it can still be unset when a dashboard response
     * arrives.
     */
    private lateinit var txtCurrentBalance: AppCompatTextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this flag onCreateOptionsMenu is never called, and txtCurrentBalance is never
        // assigned.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_transfer, container, false)

        helper = PreferenceHelper(requireActivity())
        progressView = ProgressView(requireActivity())

        btnTransferFunds = view.findViewById(R.id.btn_transfer_fund)
        edtPoints = view.findViewById(R.id.edt_points)
        edtNumber = view.findViewById(R.id.edt_number)

        // The checks run in order and stop at the first one that fails, so the user sees one
        // snackbar at most. With phone "98765" the phone check fails, and the points field is
        // never read.
        btnTransferFunds.setOnClickListener {
            if (validPhone()) {
                if (validPoints()) {
                    if (AppConfig.isConnectionAvailable(requireActivity())) {
                        // The argument 1 makes the dashboard callback go on to the balance check
                        // and the rest of the chain. The load at view creation passes 0, which
                        // only refreshes the balance.
                        dashboard(1)
                    } else {
                        val internetMsg = getString(R.string.internet_msg)
                        AppConfig.errorSnackBar(view, internetMsg)
                    }
                }
            }

        }

        // The root view has to hold focus to receive key events, so the back key listener below
        // depends on these two lines.
        view.isFocusableInTouchMode = true
        view.requestFocus()
        view.setOnKeyListener { _, keyCode, event ->
            if (event.action ==
                KeyEvent.ACTION_UP &&
                keyCode == KeyEvent.KEYCODE_BACK) {
                // Only the release of the back key is handled: this fragment is swapped for
                // HomeFragment, and returning true consumes the event. Any other key returns false
                // and goes on to normal handling.
                requireActivity().supportFragmentManager.beginTransaction().replace(R.id.content_frame,HomeFragment())
                    .commit()
                return@setOnKeyListener true
            }
            false
        }
        if (AppConfig.isConnectionAvailable(requireActivity())) {
            dashboard(0)
        } else {
            val internetMsg = getString(R.string.internet_msg)
            AppConfig.errorSnackBar(view, internetMsg)
        }
        return view
    }
    private fun validPhone(): Boolean {
        // Trimming every character up to a space also strips tabs and line breaks. Any text of at
        // least 10 characters passes, and its digits are not checked, so "98765 4321" is accepted.
        val phone = edtNumber.text.toString().trim { it <= ' ' }
        return if (phone.length < 10) {
            val view = requireActivity().findViewById<View>(android.R.id.content)
            AppConfig.errorSnackBar(view, "Please Enter Phone Number")
            false
        }else{
            true
        }
    }
    /**
     * Returns true only for a non-empty, non-zero number. Text that is not an Int, such as "1.5"
     * or a value past Int range, is refused with the same message as zero.
     */
    private fun validPoints(): Boolean {
        val point = edtPoints.text.toString().trim { it <= ' ' }
        if(point.isEmpty()){
            val view = requireActivity().findViewById<View>(android.R.id.content)
            AppConfig.errorSnackBar(view, "Please Enter Valid Point")
        }
        else if(((point.toIntOrNull() ?: 0)==0)){
            val view = requireActivity().findViewById<View>(android.R.id.content)
            AppConfig.errorSnackBar(view, "Please Enter Valid Point")
        }
        else {
            return  true
        }
        return false
    }

    private fun getSettings() {

        progressView.view()
        // Reached only from the dashboard(1) success path, after the balance check has passed.
        val call: Call<SettingsData> = ApiClient.getClient.settings("Bearer ${helper.auth}")!!
        call.enqueue(object : Callback<SettingsData> {
            override fun onResponse(
                call: Call<SettingsData>,
                response: Response<SettingsData>) {
                progressView.hide()
                if (!isAdded) return
                // A 500 response returns early; any other status besides 401 goes on to read the
                // body, and one without a body shows the server error.
                if (response.code() == 500) {
                    val view = requireActivity().findViewById<View>(android.R.id.content)
                    val serverMsg = getString(R.string.internal_server_msg)
                    AppConfig.errorSnackBar(view, serverMsg)
                    return
                }
                // A 401 only opens the unauthorised dialog and reads no body.
                if (response.code() == 401) {
                    AppConfig.unAuthDialog(requireActivity())
                } else {
                    if (response.body()?.error == false) {
                        // Both bounds are inclusive. With a minimum of 100 and a maximum of 5000,
                        // the values 100 and 5000 go on to fundTransfer, 99 shows the minimum
                        // message and 5001 shows the maximum message. The points text is parsed
                        // again here, at response time, not at click time.
                        if (edtPoints.text.toString().trim().toInt() >= response.body()!!.data!!.result!!.minTransfer!!){
                            if (edtPoints.text.toString().trim().toInt()<=response.body()!!.data!!.result!!.maxTransfer!!) {
                                fundTransfer()
                            }else{
                                val view = requireActivity().findViewById<View>(android.R.id.content)
                                AppConfig.errorSnackBar(
                                    view,
                                    "Maximum amount should be ${
                                        response.body()!!.data!!.result!!.maxTransfer!!
                                    }"
                                )
                            }
                        }
                        else{
                            val view = requireActivity().findViewById<View>(android.R.id.content)
                            AppConfig.errorSnackBar(view,"Minimum amount should be ${response.body()!!.data!!.result!!.minTransfer!!} or more")
                        }
                    } else {
                        val view = requireActivity().findViewById<View>(android.R.id.content)
                        // Reached when the body is missing or its error flag is true. The server's
                        // message is shown if there is one, and the generic server text otherwise.
                        AppConfig.errorSnackBar(view, response.body()?.message ?: getString(R.string.internal_server_msg))
                    }
                }
            }

            override fun onFailure(call: Call<SettingsData>, t: Throwable) {
                progressView.hide()
                if (!isAdded) return
                val view = requireActivity().findViewById<View>(android.R.id.content)
                // Any transport failure lands here. The exception's message is shown first, and
                // the internet text is used only when that message is null.
                AppConfig.errorSnackBar(view, t.message ?: getString(R.string.internet_msg))
            }
        })
    }
    private fun dashboard(i:Int) {

        progressView.view()
        // With i set to 0 this only updates the balance. With i set to 1 it also decides whether
        // the transfer chain continues.
        val call: Call<DashboardData> = ApiClient.getClient.dashboard("Bearer ${helper.auth}")!!
        call.enqueue(object : Callback<DashboardData> {
            override fun onResponse(
                call: Call<DashboardData>,
                response: Response<DashboardData>) {
                progressView.hide()
                if (!isAdded) return
                if (response.code() == 500) {
                    val view = requireActivity().findViewById<View>(android.R.id.content)
                    val serverMsg = getString(R.string.internal_server_msg)
                    AppConfig.errorSnackBar(view, serverMsg)
                    return
                }
                if (response.code() == 401) {
                    AppConfig.unAuthDialog(requireActivity())
                } else {
                    if (response.body()?.error == false) {
                        // The stored balance is replaced before the check below, so the comparison
                        // uses the value just returned by the server and not an earlier cached
                        // one.
                        helper.balance = response.body()!!.data!!.result!!.availableBalance
                        // txtCurrentBalance is set in onCreateOptionsMenu; if this response comes
                        // back before the menu is created, the lateinit property is still unset
                        // here and the text is not set.
                        if (::txtCurrentBalance.isInitialized) txtCurrentBalance.text = AppConfig.decimalFormat(helper.balance!!)
                        if (i==1){
                            // The points entered are compared with the balance after toInt. With
                            // 500 points and a balance of 300 the error shows and nothing more is
                            // sent. With 300 points and the same balance the amount is not
                            // greater, so it goes on to getSettings.
                            if(edtPoints.text.toString().trim().toInt()>helper.balance!!.toInt()){
                                val view = requireActivity().findViewById<View>(android.R.id.content)
                                AppConfig.errorSnackBar(view, "Not that much balance")
                            }else {
                                getSettings()
                            }
                        }
                    } else {
                        val view = requireActivity().findViewById<View>(android.R.id.content)
                        AppConfig.errorSnackBar(view, response.body()?.message ?: getString(R.string.internal_server_msg))
                    }
                }
            }

            override fun onFailure(call: Call<DashboardData>, t: Throwable) {
                progressView.hide()
                if (!isAdded) return
                val view = requireActivity().findViewById<View>(android.R.id.content)
                AppConfig.errorSnackBar(view, t.message ?: getString(R.string.internet_msg))
            }
        })
    }
    private fun fundTransfer() {

        progressView.view()
        // Called only after the balance and min/max checks have passed. The phone and points are
        // sent as the text the fields hold at this moment.
        val call: Call<RegisterData> = ApiClient.getClient.transfer(
            "Bearer ${helper.auth}",
            edtNumber.text.toString(),
            edtPoints.text.toString())!!
        call.enqueue(object : Callback<RegisterData> {
            override fun onResponse(
                call: Call<RegisterData>,
                response: Response<RegisterData>) {
                progressView.hide()
                if (!isAdded) return
                if (response.code() == 500) {
                    val view = requireActivity().findViewById<View>(android.R.id.content)
                    val serverMsg = getString(R.string.internal_server_msg)
                    AppConfig.errorSnackBar(view, serverMsg)
                    return
                }
                if (response.code() == 401) {
                    AppConfig.unAuthDialog(requireActivity())
                } else {
                    if (response.body()?.error == false) {
                        // commit() only schedules the replacement, so the fragment is still
                        // attached at the next line and requireActivity() still works there. The
                        // snackbar goes on the activity's content view, which stays after this
                        // fragment is replaced.
                        requireActivity().supportFragmentManager.beginTransaction().replace(R.id.content_frame,HomeFragment())
                            .commit()
                        val view = requireActivity().findViewById<View>(android.R.id.content)
                        // On success both the body and its message are dereferenced with !!, so
                        // this path expects the server to send a message with a success.
                        AppConfig.successSnackBar(view, response.body()!!.message!!)
                    } else {
                        val view = requireActivity().findViewById<View>(android.R.id.content)
                        AppConfig.errorSnackBar(view, response.body()?.message ?: getString(R.string.internal_server_msg))
                    }
                }
            }

            override fun onFailure(call: Call<RegisterData>, t: Throwable) {
                progressView.hide()
                if (!isAdded) return
                val view = requireActivity().findViewById<View>(android.R.id.content)
                AppConfig.errorSnackBar(view, t.message ?: getString(R.string.internet_msg))
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_main, menu)
        val menuItem = menu.findItem(R.id.menu_wallet)
        val actionView = menuItem.actionView
        // This expects menu_wallet to have an action view layout that contains
        // txt_current_balance. It only stores the reference; the text is set when the dashboard
        // response arrives.
        txtCurrentBalance = actionView!!.findViewById(R.id.txt_current_balance)
    }


}
