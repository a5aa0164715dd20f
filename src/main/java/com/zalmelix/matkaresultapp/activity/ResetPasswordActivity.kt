/*
 * Lets a user set a new password for the account number passed in the launching intent, and offers
 * a WhatsApp contact link taken from the server settings. onCreate binds the views and click
 * handlers, then starts getSettings, which fills the whatsapp field asynchronously. The submit
 * handler runs both validators in order and calls resetPassword only if both pass. A successful
 * reset opens LoginActivity and finishes this screen. Every network call shows progressView first
 * and hides it in both callbacks.
 */
package com.zalmelix.matkaresultapp.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.textfield.TextInputEditText
import com.zalmelix.matkaresultapp.R
import com.zalmelix.matkaresultapp.api.ApiClient
import com.zalmelix.matkaresultapp.responce.RegisterData
import com.zalmelix.matkaresultapp.responce.SettingsData
import com.zalmelix.matkaresultapp.util.AppConfig
import com.zalmelix.matkaresultapp.util.ProgressView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ResetPasswordActivity : AppCompatActivity() {

    lateinit var txtWhatsapp: TextView
    lateinit var progressView: ProgressView
    /**
     * Written only by a successful getSettings reply and read when the WhatsApp label is tapped,
     * so a tap before that reply arrives builds the link from the initial value.
     */
    var whatsapp: String = ""
    var number: String = ""


    private lateinit var edtNewPassword: TextInputEditText
    private lateinit var edtNewConfirmPassword: TextInputEditText


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)

        // getStringExtra returns null when the extra is absent, and Kotlin's toString on a null
        // String? yields the text "null", which is then sent as the number in resetPassword.
        number = intent.getStringExtra("number").toString()

        txtWhatsapp = findViewById(R.id.txt_whatsapp)
        progressView = ProgressView(this)
        edtNewPassword = findViewById(R.id.edt_new_password)
        edtNewConfirmPassword = findViewById(R.id.edt_new_confirm_password)

        // Validation stops at the first failure, so only one snackbar shows per tap and
        // resetPassword runs only after both checks pass.
        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            
            if (!validNewPassword()) {
                return@setOnClickListener
            }

            if (!validNewConfirmPassword()) {
                return@setOnClickListener
            }

            resetPassword()
        }


        txtWhatsapp.setOnClickListener {
            val uri = Uri.parse("https://api.whatsapp.com/send?phone=$whatsapp")
            try {
                val pm = packageManager
                // getPackageInfo throws NameNotFoundException when the WhatsApp package is not
                // installed; the catch branch then starts a view intent for the same URI.
                pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES)
                val waIntent = Intent(Intent.ACTION_VIEW)

                waIntent.data = uri
                startActivity(waIntent)
            } catch (e: PackageManager.NameNotFoundException) {
                val waIntent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(waIntent)
            }
        }

        // Runs after every view and progressView are assigned, because the callbacks use
        // progressView and the content view.
        getSettings()
    }


    //-- get whatsapp number
    private fun getSettings() {
        progressView.view()
        val call = ApiClient.getClient.settingsmainlogin()
        // The !! on the returned call throws if it is null; only a 500 status is handled before
        // the body is read, and a missing body shows the server error message.
        call!!.enqueue(object : Callback<SettingsData> {
            override fun onResponse(call: Call<SettingsData>, response: Response<SettingsData>) {
                progressView.hide()
                if (response.code() == 500) {
                    AppConfig.errorSnackBar(
                        findViewById(android.R.id.content),
                        getString(R.string.internal_server_msg)
                    )
                    return
                }
                // The safe call makes this true only for a non-null body whose error is false; a
                // null body goes to the else branch.
                if (response.body()?.error == false) {
                    whatsapp = response.body()!!.data!!.result!!.whatsappNumber!!
                } else {
                    AppConfig.errorSnackBar(findViewById(android.R.id.content), response.body()?.message ?: getString(R.string.internal_server_msg))
                }
            }

            override fun onFailure(call: Call<SettingsData>, t: Throwable) {
                progressView.hide()
                AppConfig.errorSnackBar(findViewById(android.R.id.content), t.message ?: getString(R.string.internet_msg))
            }
        })
    }

    /*
        Validations
     */
    private fun validNewPassword(): Boolean {
        // The predicate trims spaces and control characters from both ends, so an input of three
        // spaces becomes empty and fails.
        val newPassword = edtNewPassword.text.toString().trim { it <= ' ' }
        if (newPassword.isEmpty()) {
            AppConfig.errorSnackBar(
                findViewById(android.R.id.content),"Please Enter Valid New Password"
            )
            return false
        }
        return true
    }

    private fun validNewConfirmPassword(): Boolean {
        val etNewConfirmPasswordString  = edtNewConfirmPassword.text.toString().trim { it <= ' ' }
        val etNewPasswordString  = edtNewPassword.text.toString().trim { it <= ' ' }
        if (etNewConfirmPasswordString.isEmpty()) {
            AppConfig.errorSnackBar(
                findViewById(android.R.id.content),"Please Enter Valid Password"
            )
            return false
        } else if (etNewPasswordString != etNewConfirmPasswordString) {
            AppConfig.errorSnackBar(
                findViewById(android.R.id.content),"New Password and Confirm Password are not same"
            )
            return false
        }
        return true
    }


    private fun resetPassword() {
        progressView.view()
        // The untrimmed field text is sent, so leading or trailing spaces that validation ignored
        // are still part of the new password.
        val call = ApiClient.getClient.forgotPassword(number, edtNewPassword.text.toString())
        call!!.enqueue(object : Callback<RegisterData> {
            override fun onResponse(call: Call<RegisterData>, response: Response<RegisterData>) {
                progressView.hide()
                if (response.code() == 500) {
                    AppConfig.errorSnackBar(
                        findViewById(android.R.id.content),
                        getString(R.string.internal_server_msg)
                    )
                    return
                } else if (response.code() == 401) {
                    AppConfig.unAuthDialog(this@ResetPasswordActivity)
                } else if (response.body()?.error == false) {
                    AppConfig.successSnackBar(
                        findViewById(android.R.id.content),
                        response.body()!!.message!!
                    )

                    // Finishing removes this screen from the back stack, so back from login does
                    // not return to the reset form.
                    startActivity(Intent(this@ResetPasswordActivity, LoginActivity::class.java))
                    finish()
                } else {
                    AppConfig.errorSnackBar(
                        findViewById(android.R.id.content),
                        response.body()?.message ?: getString(R.string.internal_server_msg)
                    )
                }
            }

            // Covers transport failures with no HTTP response; when the throwable has no message,
            // the generic internet message is shown.
            override fun onFailure(call: Call<RegisterData>, t: Throwable) {
                progressView.hide()
                AppConfig.errorSnackBar(findViewById(android.R.id.content), t.message ?: getString(R.string.internet_msg))
            }
        })
    }

}
