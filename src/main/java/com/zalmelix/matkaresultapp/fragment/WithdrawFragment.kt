/*
 * Shows a withdrawal form where the user picks one of four payout rows, enters a point amount and
 * submits a withdrawal after several checks. On creation it calls dashboard(0) and getSettings(0)
 * to load the balance and the saved payout numbers. The submit button runs validPoints, checks
 * that a row was chosen and that the device is online, then calls dashboard(1). That call compares
 * the amount with the stored balance and chains to getSettings(1), which checks today's withdrawal
 * window and the min/max limits before withdrawRequest sends the method code, number and points.
 * The fields method and number carry the chosen row from the click listeners to that final
 * request.
 */
package com.zalmelix.matkaresultapp.fragment

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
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

import java.text.ParseException
import java.util.Calendar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WithdrawFragment : Fragment() {
    /**
     * -1 means no row has been chosen, and the submit handler stops while it stays -1. The row
     * listeners set 4 for llBank, 1 for llPaytm, 3 for llPhonepe and 2 for llGooglepay, and
     * withdrawRequest sends that code as a string.
     */
    var method = -1
    /**
     * Copied from the chosen row's TextView at click time. If dashboard(0) later fills that
     * TextView, this value keeps the old text until the row is clicked again.
     */
    var number = ""
    /**
     * Supplies the auth token for every request and holds the balance. dashboard(0) writes the
     * balance, and dashboard(1) reads it back for the amount check.
     */
    lateinit var helper: PreferenceHelper
    private lateinit var txtCurrentBalance: AppCompatTextView
    lateinit var progressView: ProgressView
    private lateinit var edtPoints: TextInputEditText
    private lateinit var llBank: LinearLayout
    private lateinit var llPaytm: LinearLayout
    private lateinit var llPhonepe: LinearLayout
    private lateinit var llGooglepay: LinearLayout
    private lateinit var rgBank: RadioButton
    private lateinit var rgPaytm: RadioButton
    private lateinit var rgPhonepe: RadioButton
    private lateinit var rgGooglePay: RadioButton

    private lateinit var txtBankDetails: TextView
    private lateinit var txtPaytm: TextView
    private lateinit var txtPhonePe: TextView
    private lateinit var txtGooglePay: TextView
    private lateinit var btnWithdrawFund: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so that onCreateOptionsMenu runs, since that is the only place txtCurrentBalance
        // gets assigned.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_withdraw, container, false)
        // Built before any network call, because dashboard and getSettings use helper.auth and
        // progressView straight away.
        helper = PreferenceHelper(requireActivity())
        progressView = ProgressView(requireActivity())
        edtPoints = view.findViewById(R.id.edt_points)
        llBank = view.findViewById(R.id.ll_bank)
        llPaytm = view.findViewById(R.id.ll_paytm)
        llPhonepe = view.findViewById(R.id.ll_phonepe)
        llGooglepay = view.findViewById(R.id.ll_googlepay)
        rgBank = view.findViewById(R.id.rg_bank)
        rgPaytm = view.findViewById(R.id.rg_paytm)
        rgPhonepe = view.findViewById(R.id.rg_phonepe)
        rgGooglePay = view.findViewById(R.id.rg_google_pay)
        txtBankDetails = view.findViewById(R.id.txt_bank_details)
        txtPaytm = view.findViewById(R.id.txt_paytm)
        txtPhonePe = view.findViewById(R.id.txt_phone_pe)
        txtGooglePay = view.findViewById(R.id.txt_google_pay)
        btnWithdrawFund = view.findViewById(R.id.btn_withdraw_fund)

        // Each row listener makes only its own indicator VISIBLE and sets the others to INVISIBLE,
        // so their space stays in the layout. Clicking another row replaces both method and
        // number.
        llBank.setOnClickListener {
            rgBank.visibility = View.VISIBLE
            rgPaytm.visibility = View.INVISIBLE
            rgPhonepe.visibility = View.INVISIBLE
            rgGooglePay.visibility = View.INVISIBLE
            method = 4
            number = txtBankDetails.text.toString()
        }
        llPaytm.setOnClickListener {
            rgBank.visibility = View.INVISIBLE
            rgPaytm.visibility = View.VISIBLE
            rgPhonepe.visibility = View.INVISIBLE
            rgGooglePay.visibility = View.INVISIBLE
            method = 1
            number = txtPaytm.text.toString()
        }
        llPhonepe.setOnClickListener {
            rgBank.visibility = View.INVISIBLE
            rgPaytm.visibility = View.INVISIBLE
            rgPhonepe.visibility = View.VISIBLE
            rgGooglePay.visibility = View.INVISIBLE
            method = 3
            number = txtPhonePe.text.toString()
        }
        llGooglepay.setOnClickListener {
            rgBank.visibility = View.INVISIBLE
            rgPaytm.visibility = View.INVISIBLE
            rgPhonepe.visibility = View.INVISIBLE
            rgGooglePay.visibility = View.VISIBLE
            method = 2
            number = txtGooglePay.text.toString()
        }
        // The checks run in this order: the amount, then the chosen method, then connectivity.
        // Only when all pass does the server chain start.
        btnWithdrawFund.setOnClickListener {
            if (!validPoints()) {
                return@setOnClickListener
            }
            if (method == -1) {
                AppConfig.errorSnackBar(
                    requireActivity().findViewById(android.R.id.content),
                    "Please Select One Method"
                )
                return@setOnClickListener
            }
            if (AppConfig.isConnectionAvailable(requireActivity())) {
                // Key 1 makes dashboard check the amount against the balance instead of refreshing
                // the screen.
                dashboard(1)
            } else AppConfig.errorSnackBar(
                requireActivity().findViewById(android.R.id.content),
                getString(R.string.internet_msg)
            )
        }
        // The root view has to be focusable and focused, or it never receives the back key events
        // handled below.
        view.isFocusableInTouchMode = true
        view.requestFocus()
        view.setOnKeyListener { _: View?, keyCode: Int, event: KeyEvent ->
            if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                requireActivity().supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.content_frame, HomeFragment()).commit()
                return@setOnKeyListener true
            }
            false
        }
        // Both loads start together and their callbacks can arrive in either order. getSettings(0)
        // only parses the times and does not act on them.
        if (AppConfig.isConnectionAvailable(requireActivity())) {
            dashboard(0)
            getSettings(0)
        } else AppConfig.errorSnackBar(
            requireActivity().findViewById(android.R.id.content),
            getString(R.string.internet_msg)
        )
        return view
    }

    /**
     * Trims characters up to and including ' ' from both ends, then accepts only text that parses
     * to a non-zero Int. For example, "  050 " gives "050", which is 50, so it passes. "abc" and
     * "0" both fail and show a snackbar.
     */
    private fun validPoints(): Boolean {
        val stringPoint = edtPoints.text.toString()
        // For an empty field end is -1, so the loop is skipped and subSequence(0, 0) yields an
        // empty string.
        var end = stringPoint.length - 1
        var i = 0
        var startFound = false

        // Loop through the length of the string.
        while (i <= end) {

            // If startFound is false we will check first value otherwise check the last value
            val isSpace = stringPoint[if (startFound) end else i] <= ' '
            // The first phase moves i past leading blanks. The first non-blank character switches
            // the loop to trimming from end.
            if (!startFound) {
                if (isSpace) i++ else startFound = true
            } else {
                if (!isSpace) {
                    break
                }
                end--
            }
        }
        // end + 1 is the exclusive bound. Trace "  12 " (length 5): i stops at 2, end drops from 4
        // to 3, and the result is "12".
        val points = stringPoint.subSequence(i, end + 1).toString()
        return if (points.isEmpty()) {
            AppConfig.errorSnackBar(
                requireActivity().findViewById(android.R.id.content),
                "Please Enter Valid Point"
            )
            false
        } else if ((points.toIntOrNull() ?: 0) == 0) {
            AppConfig.errorSnackBar(
                requireActivity().findViewById(android.R.id.content),
                "Please Enter Valid Point"
            )
            false
        } else {
            true
        }
    }

    /**
     * Key 0 stores the balance and fills the payout rows. Any other key checks the entered amount
     * and moves on to getSettings(1).
     */
    private fun dashboard(key: Int) {
        progressView.view()
        val client = ApiClient.getClient
        val call = client.dashboard("Bearer " + helper.auth)
        // Status codes 500 and 401 are handled before the body is read. Every other code reads
        // the body's error flag; one without a body shows the server error.
        call!!.enqueue(object : Callback<DashboardData?> {
            override fun onResponse(
                call: Call<DashboardData?>,
                response: Response<DashboardData?>
            ) {
                progressView.hide()
                // The progress view is hidden before this check so it is dismissed even when the
                // fragment has gone. After the check, requireActivity() and the views can be used.
                if (!isAdded) return
                if (response.code() == 500) {
                    AppConfig.errorSnackBar(
                        requireActivity().findViewById(android.R.id.content),
                        getString(R.string.internal_server_msg)
                    )
                } else if (response.code() == 401) {
                    AppConfig.unAuthDialog(requireActivity())
                } else if (response.body()?.error == false) {
                    if (key == 0) {
                        response.body()!!.data!!.result!!.let {
                            helper.balance = it.availableBalance
                            // txtCurrentBalance is assigned only in onCreateOptionsMenu, from the
                            // wallet item's action view; until then the text is not set.
                            if (::txtCurrentBalance.isInitialized) txtCurrentBalance.text =
                                AppConfig.decimalFormat(helper.balance!!)

                            // Only non-null, non-empty values overwrite a row's text, so otherwise
                            // the layout's own text stays and is what number copies.
                            if (it.accountNumber != null) {
                                if (it.accountNumber!!.isNotEmpty()) {
                                    txtBankDetails.text =  it.accountNumber
                                }
                            }
                            if (it.googlepayNumber != null) {
                                if (it.googlepayNumber!!.isNotEmpty()) {
                                    txtGooglePay.text =  it.googlepayNumber
                                }
                            }
                            if (it.phonepayNumber != null) {
                                if (it.phonepayNumber!!.isNotEmpty()) {
                                    txtPhonePe.text =   it.phonepayNumber
                                }
                            }
                            if (it.paytmNumber != null) {
                                if (it.paytmNumber!!.isNotEmpty()) {
                                    txtPaytm.text =  it.paytmNumber
                                }
                            }
                        }
                    } else {
                        // This compares against the balance that dashboard(0) stored, not against
                        // this response. For example, with a stored balance of 250, entering 300
                        // shows the error, while 200 goes on to getSettings(1).
                        if (edtPoints.text.toString().trim().toInt() > helper.balance!!.toInt()) {
                            AppConfig.errorSnackBar(
                                requireActivity().findViewById(android.R.id.content),
                                "Not that much balance"
                            )
                            return
                        }
                        // Only an amount within the balance reaches the time-window and limit
                        // checks.
                        getSettings(1)
                    }
                } else {
                    // Reached when the error flag is true or the body is missing. It shows the
                    // server's message, or the internal server string when there is none.
                    AppConfig.errorSnackBar(
                        requireActivity().findViewById(android.R.id.content),
                        response.body()?.message ?: getString(R.string.internal_server_msg)
                    )
                }
            }

            // Transport failures show the throwable's message, or the internet string when that
            // message is null.
            override fun onFailure(call: Call<DashboardData?>, t: Throwable) {
                progressView.hide()
                if (!isAdded) return
                AppConfig.errorSnackBar(
                    requireActivity().findViewById(android.R.id.content),
                    t.message ?: getString(R.string.internet_msg)
                )
            }
        })
    }

    /**
     * Both keys fetch and parse the withdrawal window. Only a non-zero key goes on to check the
     * time and the amount limits and then call withdrawRequest.
     */
    private fun getSettings(key: Int) {
        progressView.view()
        val client = ApiClient.getClient
        val call = client.settings("Bearer " + helper.auth)
        call!!.enqueue(object : Callback<SettingsData?> {
            override fun onResponse(
                call: Call<SettingsData?>,
                response: Response<SettingsData?>
            ) {
                progressView.hide()
                if (!isAdded) return
                if (response.code() == 500) {
                    AppConfig.errorSnackBar(
                        requireActivity().findViewById(android.R.id.content),
                        getString(R.string.internal_server_msg)
                    )
                } else if (response.code() == 401) {
                    AppConfig.unAuthDialog(requireActivity())
                } else if (response.body()?.error == false) {
                    try {
                        // Only the time-of-day part of each parsed value matters, because the date
                        // fields are overwritten just below.
                        val startTime =
                            AppConfig.mFormatTime.parse(response.body()!!.data!!.result!!.withdrawalOpenTime!!)
                        val closeTime =
                            AppConfig.mFormatTime.parse(response.body()!!.data!!.result!!.withdrawalCloseTime!!)
                        val cal = Calendar.getInstance()
                        val cal1 = Calendar.getInstance()
                        cal.time = startTime
                        // Moving both times onto today's year, month and day turns them into
                        // today's window. For example, an open time of 10:00, a close time of
                        // 18:00 and a current time of 14:30 fall inside the window.
                        cal.set(Calendar.MONTH, Calendar.getInstance()[Calendar.MONTH])
                        cal.set(Calendar.DAY_OF_MONTH, Calendar.getInstance()[Calendar.DATE])
                        cal.set(Calendar.YEAR, Calendar.getInstance()[Calendar.YEAR])
                        cal1.time = closeTime
                        cal1.set(Calendar.MONTH, Calendar.getInstance()[Calendar.MONTH])
                        cal1.set(Calendar.DAY_OF_MONTH, Calendar.getInstance()[Calendar.DATE])
                        cal1.set(Calendar.YEAR, Calendar.getInstance()[Calendar.YEAR])
                        if (key != 0) {
                            // after and before are strict, so a request made at exactly the open
                            // or close instant counts as outside the window.
                            if (Calendar.getInstance().time.after(cal.time) && Calendar.getInstance().time.before(
                                    cal1.time
                                )
                            ) {
                                // Both limits are inclusive. With a minimum of 100 and a maximum
                                // of 5000, 100 and 5000 pass, while 99 and 5001 each get their own
                                // message.
                                if (edtPoints.text.toString()
                                        .trim().toInt() >= response.body()!!.data!!.result!!.minWithdrawal!!
                                ) {
                                    if (edtPoints.text.toString()
                                            .trim().toInt() <= response.body()!!.data!!.result!!.maxWithdrawal!!
                                    ) {
                                        withdrawRequest()
                                    } else {
                                        AppConfig.errorSnackBar(
                                            requireActivity().findViewById(
                                                android.R.id.content
                                            ),
                                            "Maximum amount should be " + response.body()!!.data!!.result!!.maxWithdrawal!!
                                        )
                                    }
                                } else {
                                    AppConfig.errorSnackBar(
                                        requireActivity().findViewById(android.R.id.content),
                                        "Minimum amount should be " + response.body()!!.data!!.result!!.minWithdrawal!! + " or more"
                                    )
                                }
                            } else {
                                AppConfig.errorSnackBar(
                                    requireActivity().findViewById(android.R.id.content),
                                    "Withdrawal Timing is Over"
                                )
                            }
                        }
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                } else {
                    AppConfig.errorSnackBar(
                        requireActivity().findViewById(android.R.id.content),
                        response.body()?.message ?: getString(R.string.internal_server_msg)
                    )
                }
            }

            override fun onFailure(call: Call<SettingsData?>, t: Throwable) {
                progressView.hide()
                if (!isAdded) return
                AppConfig.errorSnackBar(
                    requireActivity().findViewById(android.R.id.content),
                    t.message ?: getString(R.string.internet_msg)
                )
            }
        })
    }

    /**
     * Sends the method code, the number copied at row click and the points text exactly as typed,
     * without trimming. This is reached only through getSettings(1).
     */
    private fun withdrawRequest() {
        progressView.view()
        val client = ApiClient.getClient
        val call = client.withdrawRequest(
            "Bearer " + helper.auth,
            method.toString(),
            number,
            edtPoints.text.toString()
        )
        call!!.enqueue(object : Callback<RegisterData?> {
            override fun onResponse(call: Call<RegisterData?>, response: Response<RegisterData?>) {
                progressView.hide()
                if (!isAdded) return
                if (response.code() == 500) {
                    AppConfig.errorSnackBar(
                        requireActivity().findViewById(android.R.id.content),
                        getString(R.string.internal_server_msg)
                    )
                } else if (response.code() == 401) {
                    AppConfig.unAuthDialog(requireActivity())
                } else if (response.body()?.error == false) {
                    // On success the form is replaced with HomeFragment. The snackbar is attached
                    // to the activity's content view, so it still shows after the swap.
                    requireActivity().supportFragmentManager
                        .beginTransaction()
                        .replace(R.id.content_frame, HomeFragment()).commit()
                    AppConfig.successSnackBar(
                        requireActivity().findViewById(android.R.id.content),
                        response.body()!!.message!!
                    )
                } else {
                    AppConfig.errorSnackBar(
                        requireActivity().findViewById(android.R.id.content),
                        response.body()?.message ?: getString(R.string.internal_server_msg)
                    )
                }
            }

            override fun onFailure(call: Call<RegisterData?>, t: Throwable) {
                progressView.hide()
                if (!isAdded) return
                AppConfig.errorSnackBar(
                    requireActivity().findViewById(android.R.id.content),
                    t.message ?: getString(R.string.internet_msg)
                )
            }
        })
    }

    /**
     * Assigns txtCurrentBalance from the wallet item's action view, so the balance shown by
     * dashboard(0) appears in the toolbar.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_main, menu)
        val menuItem = menu.findItem(R.id.menu_wallet)
        // The wallet item in menu_main must have an action view, or the !! here throws.
        val actionView = menuItem.actionView!!
        txtCurrentBalance = actionView.findViewById(R.id.txt_current_balance)
    }
}
