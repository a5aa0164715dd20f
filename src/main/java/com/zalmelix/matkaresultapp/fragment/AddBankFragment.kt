/*
 * Collects a user's bank details from six text fields, checks them, and sends them to the server,
 * then returns to HomeFragment when the server reports success. onCreateView binds the fields and
 * wires the submit button, which runs the validators in a fixed order and stops at the first one
 * that fails. Only when all pass does addBank show a progress view, build the request and enqueue
 * it. The response callbacks hide that progress view and pick a message or dialog from the HTTP
 * code and the body's error flag. The back key is caught on the root view and also swaps in
 * HomeFragment.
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
import com.zalmelix.matkaresultapp.api.ApiInterface
import com.zalmelix.matkaresultapp.responce.RegisterData
import com.zalmelix.matkaresultapp.util.AppConfig
import com.zalmelix.matkaresultapp.util.PreferenceHelper
import com.zalmelix.matkaresultapp.util.ProgressView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddBankFragment : Fragment() {

    /**
     * These field references are assigned only in onCreateView, so the validators and addBank must
     * not run before the view is created.
     */
    private lateinit var edtUsername: TextInputEditText
    private lateinit var edtAccountNumber: TextInputEditText
    private lateinit var edtConfirmAccountNumber: TextInputEditText
    private lateinit var edtIfscCode: TextInputEditText
    private lateinit var edtBankName: TextInputEditText
    private lateinit var edtBankAddress: TextInputEditText
    /**
     * Created in onCreateView from the host activity; addBank reads the auth token from it.
     */
    lateinit var helper: PreferenceHelper
    lateinit var progressView: ProgressView
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root: View = inflater.inflate(R.layout.fragment_add_bank, container, false)
        helper = PreferenceHelper(requireActivity())
        progressView = ProgressView(requireActivity())
        edtUsername = root.findViewById(R.id.edt_username)
        edtAccountNumber = root.findViewById(R.id.edt_account_number)
        edtConfirmAccountNumber = root.findViewById(R.id.edt_confirm_account_number)
        edtIfscCode = root.findViewById(R.id.edt_ifsc_code)
        edtBankName = root.findViewById(R.id.edt_bank_name)
        edtBankAddress = root.findViewById(R.id.edt_bank_address)

        val btnSubmit = root.findViewById<TextView>(R.id.btn_submit)
        // The checks short-circuit: with a name filled in but an empty account number,
        // validUserName passes, validNumber shows its snackbar, and no later check or request
        // runs.
        btnSubmit.setOnClickListener {
            if (!validUserName()) {
                return@setOnClickListener
            }
            if (!validNumber()) {
                return@setOnClickListener
            }
            if (!validConfirmNumber()) {
                return@setOnClickListener
            }
            if (!validIFSC()) {
                return@setOnClickListener
            }
            if (!validBankName()) {
                return@setOnClickListener
            }
            if (!validBankAddress()) {
                return@setOnClickListener
            }
            addBank()
        }

        // Back key returns to the home screen
        root.isFocusableInTouchMode = true
        // A View.OnKeyListener only gets key events while its view holds focus, so the root is
        // made focusable and focused before the listener is attached.
        root.requestFocus()
        root.setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                requireActivity().supportFragmentManager.beginTransaction()
                    .replace(R.id.content_frame, HomeFragment()).commit()
                return@OnKeyListener true
            }
            false
        })

        return root
    }

    private fun validUserName(): Boolean {
        val editTextValue: String = edtUsername.getText().toString()
        // The trim predicate strips spaces and control characters from both ends, so a field
        // holding only "   " counts as empty.
        if (editTextValue.trim { it <= ' ' }.length == 0) {
            Snackbar.make(
                requireActivity().findViewById(android.R.id.content),
                "Please Enter User Name",
                Snackbar.LENGTH_LONG
            ).show()
            return false
        }
        return true
    }

    private fun validNumber(): Boolean {
        val editTextValue: String = edtAccountNumber.getText().toString()
        if (editTextValue.trim { it <= ' ' }.length == 0) {
            Snackbar.make(
                requireActivity().findViewById(android.R.id.content),
                "Please Enter Account Number",
                Snackbar.LENGTH_LONG
            ).show()
            return false
        }
        return true
    }

    private fun validConfirmNumber(): Boolean {
        val editTextValue: String = edtConfirmAccountNumber.getText().toString()
        if (editTextValue.trim { it <= ' ' }.length == 0) {
            Snackbar.make(
                requireActivity().findViewById(android.R.id.content),
                "Please Enter Confirm Account Number",
                Snackbar.LENGTH_LONG
            ).show()
            return false
        }
        // The trimmed confirmation is compared with the raw account text: confirm "123 " against
        // account "123" gives true, while confirm "123" against account " 123" gives false.
        return editTextValue.trim { it <= ' ' } == edtAccountNumber.text.toString()
    }

    private fun validIFSC(): Boolean {
        val editTextValue: String = edtIfscCode.getText().toString()
        if (editTextValue.trim { it <= ' ' }.length == 0) {
            Snackbar.make(
                requireActivity().findViewById(android.R.id.content),
                "Please Enter IFSC",
                Snackbar.LENGTH_LONG
            ).show()
            return false
        }
        return true
    }

    private fun validBankName(): Boolean {
        val editTextValue: String = edtBankName.getText().toString()
        if (editTextValue.trim { it <= ' ' }.length == 0) {
            Snackbar.make(
                requireActivity().findViewById(android.R.id.content),
                "Please Enter Bank Name",
                Snackbar.LENGTH_LONG
            ).show()
            return false
        }
        return true
    }

    private fun validBankAddress(): Boolean {
        val editTextValue: String = edtBankAddress.getText().toString()
        if (editTextValue.trim { it <= ' ' }.length == 0) {
            Snackbar.make(
                requireActivity().findViewById(android.R.id.content),
                "Please Enter Bank Address",
                Snackbar.LENGTH_LONG
            ).show()
            return false
        }
        return true
    }

    private fun addBank() {
        // The progress view shown here is hidden first thing in both onResponse and onFailure.
        progressView.view()
        val apiService: ApiInterface =
            ApiClient.getClient
        // Five values go to the server untrimmed; the confirmation field is only used for the
        // check and is not sent. The token is sent as "Bearer " followed by the stored auth value.
        var call: Call<RegisterData>? = apiService.updateBankDetails(
            "Bearer " + helper.auth,
            edtUsername.getText().toString(),
            edtAccountNumber.getText().toString(),
            edtIfscCode.getText().toString(),
            edtBankName.getText().toString(),
            edtBankAddress.getText().toString()
        )
        // enqueue returns at once and the callbacks run later, by which time the fragment may no
        // longer be attached.
        call!!.enqueue(object : Callback<RegisterData> {
            override fun onResponse(
                call: Call<RegisterData>,
                response: Response<RegisterData>
            ) {
                // The progress view is hidden before the isAdded check so it is cleared even when
                // the fragment is gone; requireActivity would throw if the fragment were detached.
                progressView.hide()
                if (!isAdded) return
                // Code 500 shows the internal server message and 401 opens the unauthorised
                // dialog. Any other code falls through to the body's error flag.
                if (response.code() == 500) {
                    AppConfig.errorSnackBar(
                        requireActivity().findViewById(android.R.id.content),
                        getString(R.string.internal_server_msg)
                    )
                } else {
                    if (response.code() == 401) {
                        AppConfig.unAuthDialog(requireActivity())
                    } else {
                        // This is true only when a body was parsed and its error flag is false. A
                        // null body or error true goes to the else branch, which shows the body's
                        // message or the internal server message.
                        if (response.body()?.error == false) {
                            // On success the home screen replaces this fragment, and the server's
                            // message is then shown through the activity's content view.
                            requireActivity().supportFragmentManager.beginTransaction()
                                .replace(R.id.content_frame, HomeFragment()).commit()
                            AppConfig.errorSnackBar(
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
                }
            }

            // Called when no HTTP response is obtained; the throwable's message is shown, or the
            // internet message when it has none.
            override fun onFailure(call: Call<RegisterData>, t: Throwable) {
                progressView.hide()
                if (!isAdded) return
                AppConfig.errorSnackBar(
                    requireActivity().findViewById(android.R.id.content),
                    t.message ?: getString(R.string.internet_msg)
                )
            }
        })
    }

}
