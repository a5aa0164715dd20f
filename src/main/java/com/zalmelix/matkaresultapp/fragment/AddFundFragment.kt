package com.zalmelix.matkaresultapp.fragment

import android.app.Activity.RESULT_OK
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputEditText
import com.zalmelix.matkaresultapp.R
import com.zalmelix.matkaresultapp.api.ApiClient
import com.zalmelix.matkaresultapp.responce.RegisterData
import com.zalmelix.matkaresultapp.responce.SettingsData
import com.zalmelix.matkaresultapp.util.AppConfig
import com.zalmelix.matkaresultapp.util.PreferenceHelper
import com.zalmelix.matkaresultapp.util.ProgressView
import java.security.MessageDigest
import java.util.Base64
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds the view references and payment state shared by the click handler, the two network calls
 * and the result callback. The lateinit views are assigned in onCreateView and must not be read
 * before it runs.
 */
class AddFundFragment : Fragment() {
    lateinit var progressView: ProgressView
    lateinit var helper: PreferenceHelper
    private lateinit var rgroup: RadioGroup
    private lateinit var edtPoints: TextInputEditText
    private lateinit var btnAddFunds: TextView
    /**
     * Selected payment route. 1 targets PAYTM_PACKAGE_NAME, 2 targets GOOGLE_PAY_PACKAGE_NAME, and
     * 3 (or any value other than 1 or 2) targets PHONE_PE_PACKAGE_NAME. addFund also sends this
     * number to the server. It starts at 2 but every button click overwrites it.
     */
    var paymentMethod = 2
    private var GOOGLE_PAY_PACKAGE_NAME = "com.google.android.apps.nbu.paisa.user"
    private var PHONE_PE_PACKAGE_NAME = "com.phonepe.app"
    private var PAYTM_PACKAGE_NAME = "net.one97.paytm"
    private var GOOGLE_PAY_REQUEST_CODE = 3
    private var PHONE_PE_REQUEST_CODE = 6
    private var PAYTM_REQUEST_CODE = 9

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_add_fund, container, false)
        progressView = ProgressView(requireActivity())
        helper = PreferenceHelper(requireActivity())
        rgroup = view.findViewById(R.id.rgroup)
        edtPoints = view.findViewById(R.id.edt_points)
        btnAddFunds = view.findViewById(R.id.btn_add_fund)
        // Registered here, before any click can call launch, so the lateinit field near the end of
        // the class is set by the time getSettings uses it. Every result, success or cancel, is
        // forwarded to the private onActivityResult.
        paymentLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                onActivityResult(it.resultCode, it.data)
            }
        btnAddFunds.setOnClickListener {
            // A group with nothing checked returns -1, which falls to the final else and picks
            // method 1.
            val id = rgroup.checkedRadioButtonId
            paymentMethod = if (id == R.id.google_pay) {
                2
            } else if (id == R.id.phone_pe) {
                3
            } else {
                1
            }
            // Local validation runs first, then the connectivity check, and only then the settings
            // request that leads to the payment intent.
            if (validPoints()) {
                if (AppConfig.isConnectionAvailable(requireActivity())) {
                    getSettings()
                } else {
                    val view = requireActivity().findViewById<View>(android.R.id.content)
                    val msg = getString(R.string.internet_msg)
                    AppConfig.errorSnackBar(view, msg)
                }
            }
        }
        // The root view must be focusable and hold focus, otherwise the key listener below never
        // receives the back key.
        view.isFocusableInTouchMode = true
        view.requestFocus()
        view.setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    requireActivity().supportFragmentManager.beginTransaction()
                        .replace(R.id.content_frame, HomeFragment()).commit()
                    return@OnKeyListener true
                }
            }
            false
        })
        return view
    }

    /**
     * Returns true only when the trimmed text parses as a nonzero Int. "" fails, "abc" and numbers
     * beyond Int range give null from toIntOrNull and become 0, and "0" fails. "-5" or "250" pass,
     * and range limits are left to getSettings.
     */
    private fun validPoints(): Boolean {
        var b = false
        val s: String = edtPoints.text.toString().trim { it <= ' ' }
        if (s.isEmpty()) {
            val view = requireActivity().findViewById<View>(android.R.id.content)
            AppConfig.errorSnackBar(view, "Please Enter Valid Point")
        } else if ((s.toIntOrNull() ?: 0) == 0) {
            val view = requireActivity().findViewById<View>(android.R.id.content)
            AppConfig.errorSnackBar(view, "Please Enter Valid Point")
        } else {
            b = true
        }
        return b
    }

    /**
     * Receives the payment app's result through paymentLauncher. Only RESULT_OK with a non-null
     * "response" extra moves on to upiData. A cancel, any other result code or a missing extra all
     * show the same failure snackbar.
     */
    private fun onActivityResult(resultCode: Int, data: Intent?) {
        if (RESULT_OK == resultCode) {
            val str = data?.getStringExtra("response")
            if (str != null) {
                Log.d("UPI", "onActivityResult: $str")
                upiData(str)
            } else {
                val view = requireActivity().findViewById<View>(android.R.id.content)
                AppConfig.errorSnackBar(view, "Payment Failed , Please try again")
            }
        } else {
            val view = requireActivity().findViewById<View>(android.R.id.content)
            AppConfig.errorSnackBar(view, "Payment Failed , Please try again")
        }
    }

    /**
     * Splits the response into key=value pairs joined by '&' and keeps the Status and txnId
     * values, with keys compared ignoring case. For "txnId=T1&Status=SUCCESS", pStatus becomes
     * "SUCCESS", txnId becomes "T1", and addFund("T1") runs. A later duplicate key overwrites an
     * earlier one, and any status other than success ends here with no message.
     */
    private fun upiData(dataList: String) {
        var str = dataList.split("&")
        var pStatus = ""
        var txnId = ""
        for (i in str) {
            Log.e("tag", i)
            val equalStr = i.split("=").toTypedArray()
            //status success for return request
            if (equalStr[0].equals("Status", ignoreCase = true)) {
                pStatus = equalStr[1]
            } else if (equalStr[0].equals("txnId", ignoreCase = true)) {
                txnId = equalStr[1]
            }
        }
        if (pStatus.equals("success", ignoreCase = true)) {
            addFund(txnId)
        }
    }

    /**
     * Posts the transaction reference, paymentMethod and the current edtPoints text to the backend
     * with the stored bearer token. A 500 shows the server-error string and a 401 opens the
     * unauthorised dialog. Otherwise a body with error == false returns the user to HomeFragment
     * with the server's message, while a null body or error true shows the body message or the
     * server-error string.
     */
    private fun addFund(approvalRefNo: String) {
        progressView.view()
        val call: Call<RegisterData>? = ApiClient.getClient.addFund(
            "Bearer " + helper.auth,
            approvalRefNo, paymentMethod, edtPoints.text.toString()
        )
        call!!.enqueue(object : Callback<RegisterData?> {
            override fun onResponse(
                call: Call<RegisterData?>,
                response: Response<RegisterData?>
            ) {
                // The spinner is hidden before the isAdded check so it is dismissed even when the
                // fragment has gone. requireActivity would throw IllegalStateException on a
                // detached fragment, hence the early return.
                progressView.hide()
                if (!isAdded) return
                if (response.code() == 500) {
                    val view = requireActivity().findViewById<View>(android.R.id.content)
                    val msg = getString(R.string.internal_server_msg)
                    AppConfig.errorSnackBar(view, msg)
                } else if (response.code() == 401) AppConfig.unAuthDialog(requireActivity()) else {
                    if (response.body()?.error == false) {
                        requireActivity().supportFragmentManager.beginTransaction()
                            .replace(R.id.content_frame, HomeFragment()).commit()
                        val view = requireActivity().findViewById<View>(android.R.id.content)
                        AppConfig.successSnackBar(view, response.body()?.message!!)
                    } else {
                        val view = requireActivity().findViewById<View>(android.R.id.content)
                        AppConfig.errorSnackBar(view, response.body()?.message ?: getString(R.string.internal_server_msg))
                    }
                }
            }

            override fun onFailure(call: Call<RegisterData?>, t: Throwable) {
                progressView.hide()
                if (!isAdded) return
                val view = requireActivity().findViewById<View>(android.R.id.content)
                AppConfig.errorSnackBar(view, t.message ?: getString(R.string.internet_msg))
            }
        })
    }

    /**
     * Concatenates the pa, pn, tn, am and cu query values with no separator, hashes the UTF-8
     * bytes with SHA-256 and returns Base64 text; the 32-byte digest always encodes to 44
     * characters. A missing parameter contributes the text "null", because joinToString appends a
     * null element as "null". getQueryParameter returns decoded values, so percent-encoding in the
     * URI does not change the hash.
     */
    fun generateUPIPaymentSignature(uri: Uri): String {
        val dataToSign = listOf(
            uri.getQueryParameter("pa"),
            uri.getQueryParameter("pn"),
            uri.getQueryParameter("tn"),
            uri.getQueryParameter("am"),
            uri.getQueryParameter("cu")
        ).joinToString("")
        return MessageDigest.getInstance("SHA-256")
            .digest(dataToSign.toByteArray())
            .let { Base64.getEncoder().encodeToString(it) }
    }

    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var paymentLauncher: ActivityResultLauncher<Intent>
    /**
     * Fetches deposit limits and UPI IDs with the bearer token, then checks the amount and
     * launches the payment app. The amount must satisfy minDeposit <= points <= maxDeposit, both
     * inclusive. With limits 100 and 5000, both 100 and 5000 launch, 99 gets the minimum message
     * and 5001 gets the maximum message. Response codes 500 and 401 are handled as in addFund.
     */
    private fun getSettings() {
        progressView.view()
        val call: Call<SettingsData>? =
            ApiClient.getClient.settings(
                "Bearer " + helper.auth
            )
        call!!.enqueue(object : Callback<SettingsData?> {
            override fun onResponse(
                call: Call<SettingsData?>,
                response: Response<SettingsData?>
            ) {
                progressView.hide()
                if (!isAdded) return
                if (response.code() == 500) {
                    val view = requireActivity().findViewById<View>(android.R.id.content)
                    val msg = getString(R.string.internal_server_msg)
                    AppConfig.errorSnackBar(view, msg)
                } else if (response.code() == 401) AppConfig.unAuthDialog(requireActivity()) else {
                    if (response.body()?.error == false) {
                        // validPoints already confirmed, when the click started, that this trimmed
                        // text parses as a nonzero Int.
                        val points = edtPoints.text.toString().trim().toInt()
                        val minDeposit = response.body()?.data?.result!!.minDeposit!!
                        if (points >= minDeposit) {
                            val data = response.body()?.data?.result!!
                            val maxDeposit = data.maxDeposit!!
                            if (points <= maxDeposit) {
                                if (paymentMethod == 2) {
                                    try {
                                        // appendQueryParameter percent-encodes each value, so an
                                        // app name containing spaces still yields a valid query.
                                        val uri = Uri.parse("upi://pay").buildUpon()
                                            .appendQueryParameter(
                                                "pa",
                                                response.body()?.data?.result!!.googleUpiId!!
                                            )
                                            .appendQueryParameter("pn", getString(R.string.app_name))
                                            .appendQueryParameter(
                                                "tn",
                                                "Add fund to App"
                                            )
                                            .appendQueryParameter(
                                                "tr",
                                                "25584584"
                                            ) // your transaction id
                                            .appendQueryParameter(
                                                "mc",
                                                "1234"
                                            ) // numeric code for store
                                            .appendQueryParameter(
                                                "am",
                                                edtPoints.text.toString()
                                            ) // transaction amount
                                            .appendQueryParameter("cu", "INR") // currency
                                            .build()
                                        // The signature is computed over the URI before sign is
                                        // appended, so it covers only pa, pn, tn, am and cu, not
                                        // tr or mc.
                                        val signature = generateUPIPaymentSignature(uri)
                                        val signedUri = uri.buildUpon()
                                            .appendQueryParameter("sign", signature).build()
                                        val intent = Intent(Intent.ACTION_VIEW)
                                        intent.data = signedUri
                                        intent.setPackage(GOOGLE_PAY_PACKAGE_NAME)
                                        paymentLauncher!!.launch(intent)
                                    } catch (e: ActivityNotFoundException) {
                                        val view =
                                            requireActivity().findViewById<View>(android.R.id.content)
                                        AppConfig.errorSnackBar(
                                            view,
                                            "Google Pay not installed on you device"
                                        )
                                    }
                                } else if (paymentMethod == 1) {
                                    // Unlike the other two links, this one carries no tr
                                    // parameter, and like the third it carries no mc or sign.
                                    try {
                                        val uri = Uri.parse("upi://pay").buildUpon()
                                            .appendQueryParameter(
                                                "pa",
                                                response.body()?.data?.result!!.otherUpiId!!
                                            )
                                            .appendQueryParameter(
                                                "pn",
                                                getString(R.string.app_name)
                                            )
                                            .appendQueryParameter(
                                                "tn",
                                                "Add fund to App"
                                            )
                                            .appendQueryParameter(
                                                "am",
                                                edtPoints.text.toString()
                                            ) // transaction amount
                                            .appendQueryParameter("cu", "INR") // currency
                                            .build()
                                        val intent = Intent(Intent.ACTION_VIEW)
                                        intent.data = uri
                                        intent.setPackage(PAYTM_PACKAGE_NAME)
                                        paymentLauncher!!.launch(intent)
                                    } catch (e: ActivityNotFoundException) {
                                        val view =
                                            requireActivity().findViewById<View>(android.R.id.content)
                                        AppConfig.errorSnackBar(
                                            view,
                                            "PAYTM not installed on you device"
                                        )
                                    }
                                } else {
                                    // Reached for method 3, and for any value other than 1 and 2.
                                    try {
                                        val uri = Uri.parse("upi://pay").buildUpon()
                                            .appendQueryParameter(
                                                "pa",
                                                response.body()?.data?.result!!.phonepeUpiId!!
                                            )
                                            .appendQueryParameter(
                                                "pn",
                                                getString(R.string.app_name)
                                            )
                                            .appendQueryParameter(
                                                "tn",
                                                "Add fund to App"
                                            )
                                            .appendQueryParameter(
                                                "am",
                                                edtPoints.text.toString()
                                            ) // transaction amount
                                            .appendQueryParameter(
                                                "tr",
                                                "261433"
                                            )
                                            .appendQueryParameter("cu", "INR") // currency
                                            .build()
                                        val intent = Intent(Intent.ACTION_VIEW)
                                        intent.data = uri
                                        intent.setPackage(PHONE_PE_PACKAGE_NAME)
                                        paymentLauncher!!.launch(intent)
                                    } catch (e: ActivityNotFoundException) {
                                        val view =
                                            requireActivity().findViewById<View>(android.R.id.content)
                                        AppConfig.errorSnackBar(
                                            view,
                                            "Phone pe not installed on you device"
                                        )
                                    }
                                }
                            } else {
                                // Reached when points exceed maxDeposit; the message reads the
                                // limit from the response body again.
                                val view =
                                    requireActivity().findViewById<View>(android.R.id.content)
                                AppConfig.errorSnackBar(
                                    view,
                                    "Maximum amount should be " + response.body()?.data?.result!!.maxDeposit
                                )
                            }
                        } else {
                            val view = requireActivity().findViewById<View>(android.R.id.content)
                            AppConfig.errorSnackBar(
                                view,
                                "Minimum amount should be " + response.body()?.data?.result!!.minDeposit + " or more"
                            )
                        }
                    } else {
                        val view = requireActivity().findViewById<View>(android.R.id.content)
                        AppConfig.errorSnackBar(view, response.body()?.message ?: getString(R.string.internal_server_msg))
                    }
                }
            }

            // Network or parsing failures land here. The throwable's message is shown, or the
            // internet string when it has none.
            override fun onFailure(call: Call<SettingsData?>, t: Throwable) {
                progressView.hide()
                if (!isAdded) return
                val view = requireActivity().findViewById<View>(android.R.id.content)
                AppConfig.errorSnackBar(view, t.message ?: getString(R.string.internet_msg))
            }
        })
    }
}
