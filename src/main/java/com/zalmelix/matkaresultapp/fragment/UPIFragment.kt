/*
 * Lets the user save a phone number for one of three wallets, picked by an integer index: 1 shows
 * the paytm image, 2 the gpay image and any other value the phonepe image. Each time the fragment
 * resumes it loads dashboard data, keeps the non-empty numbers stored for the three wallets, and
 * fills the field with the one that matches the index. Submit checks the field, then posts the
 * index and number with the bearer token from PreferenceHelper, and on success swaps content_frame
 * back to HomeFragment. Both requests show ProgressView before they start, hide it first in each
 * callback, and then stop if the fragment is no longer added.
 */
package com.zalmelix.matkaresultapp.fragment

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.zalmelix.matkaresultapp.R
import com.zalmelix.matkaresultapp.api.ApiClient
import com.zalmelix.matkaresultapp.responce.DashboardData
import com.zalmelix.matkaresultapp.responce.WalletNumberData
import com.zalmelix.matkaresultapp.util.AppConfig
import com.zalmelix.matkaresultapp.util.PreferenceHelper
import com.zalmelix.matkaresultapp.util.ProgressView
import de.hdodenhof.circleimageview.CircleImageView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UPIFragment : Fragment() {


    lateinit var imageUpi: CircleImageView
    private lateinit var edtPhone: TextInputEditText
    /**
     * Read from the arguments in onCreateView. It picks the image, picks which stored number fills
     * the field, and is sent as a string to walletsNumber.
     */
    var index = 0
    /**
     * These three are set only by dashboard() and only with non-empty server values, so a blank
     * value from the server leaves the earlier one in place.
     */
    var googleNumber = ""
    var phonepayNumber = ""
    var paytmNumber = ""
    lateinit var helper: PreferenceHelper

    //Progress bar for requests
    lateinit var progressView: ProgressView
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_upi, container, false)
        // A missing key gives 0, which falls to the phonepe branch. requireArguments throws if
        // there is no bundle at all, so create the fragment through newInstance.
        index = requireArguments().getInt("index", 0)
        helper = PreferenceHelper(requireActivity())
        progressView = ProgressView(requireActivity())

        imageUpi = view.findViewById(R.id.image_upi)
        edtPhone = view.findViewById(R.id.edt_phone)
        if (index == 1) {
            imageUpi.setImageResource(R.drawable.paytm)
        } else if (index == 2) {
            imageUpi.setImageResource(R.drawable.gpay)
        } else {
            imageUpi.setImageResource(R.drawable.phonepe)
        }

        //-------------Button Actions------------
        view.findViewById<TextView>(R.id.btn_submit).setOnClickListener {
            if (!validPhone()) return@setOnClickListener
            addNumberWallet()
        }

        //Back From Fragment
        view.isFocusableInTouchMode = true
        view.requestFocus()
        view.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP) {
                when (keyCode) {
                    KeyEvent.KEYCODE_BACK -> {
                        requireActivity().supportFragmentManager.beginTransaction()
                            .replace(R.id.content_frame, HomeFragment())
                            .commit()
                        // Returning true consumes the back key. Every other key returns false so
                        // normal handling goes on.
                        return@setOnKeyListener true
                    }
                }
            }
            false
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the field is reloaded from the server each time the fragment
        // comes back. This overwrites anything typed but not yet submitted.
        dashboard()
    }


    private fun validPhone(): Boolean {
        // This trim drops every char at or below space, control chars included. A blank field is
        // rejected.
        if (edtPhone.text.toString().trim { it <= ' ' }.isEmpty()) {
            Snackbar.make(
                requireActivity().findViewById(android.R.id.content),
                "Please Enter Phone Number",
                Snackbar.LENGTH_LONG
            ).show()
            return false
        } else if (edtPhone.text.toString().trim { it <= ' ' }.length < 10) {
            Snackbar.make(
                requireActivity().findViewById(android.R.id.content),
                "Please Enter Phone Number",
                Snackbar.LENGTH_LONG
            ).show()
            return false
        }

        return true
    }


    private fun addNumberWallet() {
        //Show Progress bar
        progressView.view()
        // The untrimmed text is sent, so leading or trailing spaces go to the server as they were
        // typed.
        val call = ApiClient
            .getClient
            .walletsNumber(
                "Bearer ${helper.auth}",
                "$index",
                edtPhone.text.toString()
            )
        call!!.enqueue(object : Callback<WalletNumberData> {
            override fun onResponse(
                call: Call<WalletNumberData>,
                response: Response<WalletNumberData>
            ) {
                //Hide Progress bar
                progressView.hide()
                // The progress view is hidden before this check so it never stays on screen after
                // the user leaves. Past this point requireActivity would throw if the fragment is
                // detached.
                if (!isAdded) return
                // 500 is handled before reading the body because an error response has no parsed
                // body.
                if (response.code() == 500) {
                    AppConfig.errorSnackBar(
                        requireActivity()
                            .findViewById(android.R.id.content),
                        getString(R.string.internal_server_msg)
                    )
                    return
                }

                // Success needs the body's error flag to be exactly false. A null body or a null
                // flag goes to the else branch.
                if (response.code() == 401) {
                    AppConfig.unAuthDialog(requireActivity())
                } else if (response.body()?.error == false) {
                    requireActivity().supportFragmentManager.beginTransaction()
                        .replace(R.id.content_frame, HomeFragment())
                        .commit()

                    //-----Success Message------
                    AppConfig.errorSnackBar(
                        requireActivity().findViewById(android.R.id.content),
                        response.body()!!.message!!
                    )

                } else {
                    // Retrofit gives a null body for non-2xx responses, so status errors such as
                    // 404 show the internal_server_msg fallback.
                    AppConfig.errorSnackBar(
                        requireActivity().findViewById(android.R.id.content),
                        response.body()?.message ?: getString(R.string.internal_server_msg)
                    )
                }
            }

            // Called for network or conversion failures, not for HTTP error codes. Those come
            // through onResponse.
            override fun onFailure(call: Call<WalletNumberData>, t: Throwable) {
                //Hide Progress bar
                progressView.hide()
                if (!isAdded) return
                AppConfig.errorSnackBar(
                    requireActivity().findViewById(android.R.id.content),
                    t.message ?: getString(R.string.internet_msg)
                )
            }
        })
    }


    private fun dashboard() {
        progressView.view()
        val call = ApiClient.getClient.dashboard(
            "Bearer ${helper.auth}"
        )
        call!!.enqueue(object : Callback<DashboardData> {
            override fun onResponse(
                call: Call<DashboardData>,
                response: Response<DashboardData>
            ) {
                //Hide Progress bar
                progressView.hide()
                if (!isAdded) return

                // Handles 500 and 401 the same way as addNumberWallet.
                if (response.code() == 500) {
                    AppConfig.errorSnackBar(
                        requireActivity()
                            .findViewById(android.R.id.content),
                        getString(R.string.internal_server_msg)
                    )
                    return
                }

                if (response.code() == 401) {
                    AppConfig.unAuthDialog(requireActivity())
                } else if (response.body()?.error == false) {
                    // Also needs the fragment to be visible, so a fragment that is added but
                    // hidden neither stores the numbers nor fills the field.
                    if (isAttachedToActivity()) {
                        if (response.body()!!.data!!.result!!.googlepayNumber != null) {
                            if (response.body()!!.data!!.result!!.googlepayNumber!!.isNotEmpty()) {
                                googleNumber = response.body()!!.data!!.result!!.googlepayNumber!!
                            }
                        }
                        if (response.body()!!.data!!.result!!.phonepayNumber != null) {
                            if (response.body()!!.data!!.result!!.phonepayNumber!!.isNotEmpty()) {
                                phonepayNumber = response.body()!!.data!!.result!!.phonepayNumber!!
                            }
                        }
                        if (response.body()!!.data!!.result!!.paytmNumber != null) {
                            if (response.body()!!.data!!.result!!.paytmNumber!!.isNotEmpty()) {
                                paytmNumber = response.body()!!.data!!.result!!.paytmNumber!!
                            }
                        }
                        // Uses the same index mapping as the image: 1 paytm, 2 gpay, anything else
                        // phonepe.
                        if (index==1)edtPhone.setText(paytmNumber) else if (index==2)edtPhone.setText(googleNumber) else edtPhone.setText(phonepayNumber)
                    }
                } else {
                    AppConfig.errorSnackBar(
                        requireActivity().findViewById(android.R.id.content),
                        response.body()?.message ?: getString(R.string.internal_server_msg)
                    )
                }
            }

            override fun onFailure(call: Call<DashboardData>, t: Throwable) {
                //Hide Progress bar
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
     * isVisible is true only when the fragment is added, not hidden, and its view is attached and
     * shown.
     */
    fun isAttachedToActivity(): Boolean {
        return isVisible && activity != null
    }

    companion object {
        /**
         * Stores the index under the "index" key that onCreateView reads.
         */
        fun newInstance(index: Int): UPIFragment {
            val fragment = UPIFragment()
            val bundle = Bundle()
            bundle.putInt("index", index)
            fragment.arguments = bundle
            return fragment
        }
    }
}
