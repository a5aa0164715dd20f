/*
 * Collects a name, phone, email and message from an enquiry form and posts them to the server
 * along with the stored auth token. Tapping submit runs the four field checks in a fixed order and
 * stops at the first one that fails. Only when all four pass does it call userInquiry, which shows
 * the progress view and enqueues the request. The callback hides the progress view and then acts
 * on the status code and body, which can mean a message, the unauthorised dialog or a switch back
 * to HomeFragment.
 */
package com.zalmelix.matkaresultapp.fragment

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputEditText
import com.zalmelix.matkaresultapp.R
import com.zalmelix.matkaresultapp.api.ApiClient
import com.zalmelix.matkaresultapp.responce.RegisterData
import com.zalmelix.matkaresultapp.util.AppConfig
import com.zalmelix.matkaresultapp.util.PreferenceHelper
import com.zalmelix.matkaresultapp.util.ProgressView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EnquiryFragment : Fragment() {
    private lateinit var edtUsername: TextInputEditText
    private lateinit var edtPhone: TextInputEditText
    private lateinit var edtEmail: TextInputEditText
    private lateinit var edtMsg: TextInputEditText
    /**
     * Both are lateinit and created in onCreateView, so using them before the view exists throws.
     * helper supplies the token for the Bearer header.
     */
    lateinit var progressView: ProgressView
    lateinit var helper: PreferenceHelper

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_enquiry, container, false)

        helper = PreferenceHelper(requireActivity())
        progressView = ProgressView(requireActivity())
        edtUsername = view.findViewById(R.id.edt_username)
        edtPhone = view.findViewById(R.id.edt_phone)
        edtEmail = view.findViewById(R.id.edt_email)
        edtMsg = view.findViewById(R.id.edt_msg)

        val btnSubmit: TextView = view.findViewById(R.id.btn_submit)
        btnSubmit.setOnClickListener {
            // Because of this order, only the first empty or invalid field is reported, with a
            // single snackbar per tap.
            if (!validUserName()) return@setOnClickListener
            if (!validPhone()) return@setOnClickListener
            if (!validEmail()) return@setOnClickListener
            if (!validMsg()) return@setOnClickListener

            userInquiry()
        }

        // Back key returns to the home screen
        view.isFocusableInTouchMode = true
        // The root view must be focusable and hold focus, or setOnKeyListener never receives the
        // back key.
        view.requestFocus()
        view.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    requireActivity().supportFragmentManager.beginTransaction()
                        .replace(R.id.content_frame, HomeFragment()).commit()
                    return@setOnKeyListener true
                }
            }
            // Returning false leaves every other key, and the key-down of back, to default
            // handling.
            false
        }

        return view
    }
    private fun validUserName(): Boolean {
        val userName = edtUsername.text.toString().trim()

        if ((userName.isEmpty())) {
            val view = requireActivity().findViewById<View>(android.R.id.content)
            AppConfig.errorSnackBar(view, "Please Enter User Name")
            return false
        }
        return true
    }

    private fun validPhone(): Boolean {
        val phone = edtPhone.text.toString().trim()

        if ((phone.isEmpty())) {
            val view = requireActivity().findViewById<View>(android.R.id.content)
            AppConfig.errorSnackBar(view, "Please Enter Phone Number")

            return false
        } else if (phone.length < 10) {
            val view = requireActivity().findViewById<View>(android.R.id.content)
            AppConfig.errorSnackBar(view, "Please Enter Phone Number")
            return false
        }
        return true
    }

    /**
     * Any non-empty text passes; the email format is not checked.
     */
    private fun validEmail(): Boolean {
        val emailS = edtEmail.text.toString().trim()

        if ((emailS.isEmpty())) {
            val view = requireActivity().findViewById<View>(android.R.id.content)
            AppConfig.errorSnackBar(view, "Please Enter Email")
            return false
        }
        return true
    }
    private fun validMsg(): Boolean {
        val msgS = edtMsg.text.toString().trim()

        if ((msgS.isEmpty())) {
            val view = requireActivity().findViewById<View>(android.R.id.content)
            AppConfig.errorSnackBar(view, "Please Enter Message")
            return false
        }
        return true
    }

    private fun userInquiry() {
        progressView.view()

        val api = ApiClient.getClient
        val auth = "Bearer " + helper.auth
        // These values are read without trimming, so any surrounding spaces that validation
        // ignored are still sent.
        val name = edtUsername.text.toString()
        val email = edtEmail.text.toString()
        val phone = edtPhone.text.toString()
        val msg = edtMsg.text.toString()

        val call = api.userInquiry(auth, name, email, phone, msg)
        call!!.enqueue(object : Callback<RegisterData> {
            override fun onResponse(call: Call<RegisterData>, response: Response<RegisterData>) {
                // Hiding comes before the isAdded guard so the progress view is dismissed even
                // after the fragment has left, while requireActivity, which would throw when
                // detached, is only reached once the fragment is attached.
                progressView.hide()
                if (!isAdded) return

                when {
                    // Status codes are checked before the body, so a 500 or 401 is handled
                    // whatever the body holds. A null body, as on other error codes, falls to else
                    // and uses the fallback string.
                    response.code() == 500 ->{
                        val view = requireActivity().findViewById<View>(android.R.id.content)
                        AppConfig.errorSnackBar(view, getString(R.string.internal_server_msg))
                    }
                    response.code() == 401 -> {
                        AppConfig.unAuthDialog(requireActivity())
                    }
                    response.body()?.error == false -> {
                        requireActivity().supportFragmentManager.beginTransaction()
                            .replace(R.id.content_frame, HomeFragment()).commit()

                        // The snackbar is attached to the activity's content view, so it still
                        // shows after this fragment is replaced by HomeFragment.
                        val view = requireActivity().findViewById<View>(android.R.id.content)
                        AppConfig.errorSnackBar(view, response.body()!!.message!!)
                    }
                    else -> {
                        val view = requireActivity().findViewById<View>(android.R.id.content)
                        AppConfig.errorSnackBar(view, response.body()?.message ?: getString(R.string.internal_server_msg))
                    }
                }
            }
            override fun onFailure(call: Call<RegisterData>, t: Throwable) {
                progressView.hide()
                if (!isAdded) return
                val view = requireActivity().findViewById<View>(android.R.id.content)
                // When the throwable has no message, the internet_msg string is shown instead.
                AppConfig.errorSnackBar(view, t.message ?: getString(R.string.internet_msg))
            }
        })
    }

}
