/*
 * Lets a signed-in user change their password. The update button runs three input checks in order,
 * then a connectivity check, and only then sends the current and new passwords to the server with
 * the stored auth token. Each check shows its own error snackbar and ends the click at the first
 * failure, so the user sees one message at a time. The reply arrives on the Retrofit callback.
 * There the progress view shown before the request is hidden again, and the status code chooses
 * between a server-error message, the unauthorized dialog or the body's own message.
 */
package com.zalmelix.matkaresultapp.activity

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton

import com.google.android.material.textfield.TextInputEditText
import com.zalmelix.matkaresultapp.R
import com.zalmelix.matkaresultapp.api.ApiClient
import com.zalmelix.matkaresultapp.responce.RegisterData
import com.zalmelix.matkaresultapp.util.AppConfig
import com.zalmelix.matkaresultapp.util.AppConfig.Companion.errorSnackBar
import com.zalmelix.matkaresultapp.util.AppConfig.Companion.isConnectionAvailable
import com.zalmelix.matkaresultapp.util.AppConfig.Companion.successSnackBar
import com.zalmelix.matkaresultapp.util.PreferenceHelper
import com.zalmelix.matkaresultapp.util.ProgressView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChangePasswordActivity : AppCompatActivity() {
    private lateinit var edtPassword:TextInputEditText
    private lateinit var edtNewPassword:TextInputEditText
    private lateinit var edtNewConfirmPassword:TextInputEditText
    private lateinit var btnUpdate: AppCompatButton
    lateinit var progressView: ProgressView
    lateinit var helper: PreferenceHelper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        // The helper and progress view must exist before any click, because changePassword reads
        // the token from the helper and shows the progress view.
        helper=PreferenceHelper(this@ChangePasswordActivity)
        progressView= ProgressView(this@ChangePasswordActivity)
        edtPassword=findViewById(R.id.edt_password)
        edtNewPassword=findViewById(R.id.edt_new_password)
        edtNewConfirmPassword=findViewById(R.id.edt_new_confirm_password)
        btnUpdate=findViewById(R.id.btn_update)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = "Change Password"
        btnUpdate.setOnClickListener {
            // The checks run in this order. For example, an empty current password stops here and
            // the new-password fields are not examined.
            if (!validPassword()) {
                return@setOnClickListener
            }
            if (!validNewPassword()) {
                return@setOnClickListener
            }
            if (!validNewConfirmPassword()) {
                return@setOnClickListener
            }
            if (isConnectionAvailable(this@ChangePasswordActivity)) {
                changePassword()
            } else {
                errorSnackBar(findViewById(android.R.id.content), getString(R.string.internet_msg))
            }
        }
    }

    private fun changePassword(){
        progressView.view()
        // The token is sent with a Bearer prefix. Both passwords are sent as typed, not trimmed,
        // even though validation looked at trimmed copies.
        val call: Call<RegisterData>? = ApiClient.getClient.changePassword("Bearer "+helper.auth,edtPassword.text.toString(),
            edtNewPassword.text.toString())
        call!!.enqueue(object : Callback<RegisterData?> {
            override fun onResponse(call: Call<RegisterData?>, response: Response<RegisterData?>) {
                progressView.hide()
                // Status 500 and 401 are handled before the body is read. Every other code,
                // including other non-success codes, goes to the body branch.
                if (response.code() == 500) {
                    errorSnackBar(findViewById(android.R.id.content), getString(R.string.internal_server_msg))
                }else if (response.code()==401){
                    AppConfig.unAuthDialog(this@ChangePasswordActivity)
                }
                else {
                    // Only an error flag of exactly false counts as success. A null flag takes the
                    // else branch and shows the server message as an error.
                    if (response.body()?.error==false) {
                        successSnackBar(findViewById(android.R.id.content), response.body()!!.message!!)
                    } else {
                        errorSnackBar(findViewById(android.R.id.content), response.body()?.message ?: getString(R.string.internal_server_msg))
                    }
                }
            }
            override fun onFailure(call: Call<RegisterData?>, t: Throwable) {
                progressView.hide()
                // This runs on transport failures such as no connection or a timeout. The progress
                // view is hidden here too, so it does not stay on screen.
                errorSnackBar(findViewById(android.R.id.content), t.message ?: getString(R.string.internet_msg))
            }
        })
    }
    private fun validPassword(): Boolean {
        // Trimming drops every character at or below space, so a password made only of spaces or
        // tabs counts as empty.
        val password = edtPassword.text.toString().trim { it <= ' ' }
        if (password.isEmpty()) {
            errorSnackBar(findViewById(android.R.id.content), "Please Enter Valid Password")
            return false
        }
        return true
    }

    private fun validNewPassword(): Boolean {
        val password = edtNewPassword.text.toString().trim { it <= ' ' }
        if (password.isEmpty()) {
            errorSnackBar(findViewById(android.R.id.content), "Please Enter Valid New Password")
            return false
        }
        return true
    }

    private fun validNewConfirmPassword(): Boolean {
        val confirmPassword = edtNewConfirmPassword.text.toString().trim { it <= ' ' }
        // The new password is re-read and trimmed the same way, so "abc " and "abc" compare equal
        // here, although the untrimmed text is what gets sent.
        val newPassword = edtNewPassword.text.toString().trim { it <= ' ' }
        if (confirmPassword.isEmpty()) {
            errorSnackBar(findViewById(android.R.id.content), "Please Enter Valid Password")
            return false
        }
        else if (newPassword != confirmPassword) {
            errorSnackBar(findViewById(android.R.id.content), "New Password and Confirm Password are not same")
            return false
        }
        return true
    }


    /**
     * The up arrow enabled in onCreate arrives as android.R.id.home and acts like Back. The item
     * is still passed on to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
