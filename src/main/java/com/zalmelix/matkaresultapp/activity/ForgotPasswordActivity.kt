/*
 * Starts password recovery. The screen asks for a phone number and, once it passes validation,
 * opens OTPVerifyActivity for it; once the code is verified it opens ResetPasswordActivity with
 * that number under the "number" extra. On creation it also fetches app settings from the server
 * to learn a support WhatsApp number. That number is kept in whatsapp and used by the contact text
 * to build a chat link. whatsapp keeps its initial value until the settings request succeeds.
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
import com.zalmelix.matkaresultapp.responce.SettingsData
import com.zalmelix.matkaresultapp.util.AppConfig.Companion.errorSnackBar
import com.zalmelix.matkaresultapp.util.ProgressView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgotPasswordActivity : AppCompatActivity() {
    private lateinit var edtPhone: TextInputEditText
    lateinit var progressView: ProgressView
    /**
     * This is filled only by a successful settings reply and is read each time the contact text is
     * tapped.
     */
    var whatsapp: String = ""
    lateinit var txtWhatsapp: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        edtPhone = findViewById(R.id.edt_phone)
        txtWhatsapp = findViewById(R.id.txt_whatsapp)
        progressView = ProgressView(this)
        txtWhatsapp.setOnClickListener {
            val url = "https://api.whatsapp.com/send?phone=" + whatsapp
            try {
                // Throws NameNotFoundException when WhatsApp is not installed
                val pm = packageManager
                // The package lookup only decides which branch runs. Both branches start an
                // ACTION_VIEW intent for the same URL, so the link is opened whether or not the
                // app is installed.
                pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES)
                val i = Intent(Intent.ACTION_VIEW)
                i.setData(Uri.parse(url))
                startActivity(i)
            } catch (e: PackageManager.NameNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        }
        getSettings()
        findViewById<Button>(R.id.btn_continue).setOnClickListener {
            if (!validPhone()) {
                return@setOnClickListener
            }
            val intent = Intent(this, OTPVerifyActivity::class.java).putExtra("type", "forgot")
            // The untrimmed text is passed on, so any surrounding spaces reach the next screen.
            startActivityForResult(intent.putExtra("number", edtPhone.text.toString()), 2)
        }
    }

    private fun getSettings() {
        progressView.view()
        val call: Call<SettingsData> = ApiClient.getClient.settingsmainlogin()
        call.enqueue(object : Callback<SettingsData?> {
            override fun onResponse(call: Call<SettingsData?>, response: Response<SettingsData?>) {
                progressView.hide()
                if (response.code() == 500) {
                    errorSnackBar(findViewById(android.R.id.content), getString(R.string.internal_server_msg))
                } else {
                    if (response.body()?.error == false) {
                        // On success the number is stored for the contact link. The reply must
                        // carry data.result.whatsappNumber for this line to complete.
                        whatsapp = response.body()!!.data!!.result!!.whatsappNumber!!
                    } else {
                        errorSnackBar(findViewById(android.R.id.content), response.body()?.message ?: getString(R.string.internal_server_msg))
                    }
                }
            }

            override fun onFailure(call: Call<SettingsData?>, t: Throwable) {
                progressView.hide()
                errorSnackBar(findViewById(android.R.id.content), t.message ?: getString(R.string.internet_msg))
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 2 together with RESULT_OK forwards the phone number to
        // ResetPasswordActivity and closes this screen. All other results are ignored.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                val i = Intent(this, ResetPasswordActivity::class.java)
                startActivity(i.putExtra("number", edtPhone.text.toString()))
                finish()
            }
        }
    }

    private fun validPhone(): Boolean {
        // After trimming characters at or below space, the number must be non-empty and at least
        // ten characters long. For example, "98765" fails with the same message as an empty field.
        val phone = edtPhone.text.toString().trim { it <= ' ' }
        if (phone.isEmpty()) {
            errorSnackBar(findViewById(android.R.id.content), "Please Enter Phone Number")
            return false
        } else if (phone.length < 10) {
            errorSnackBar(findViewById(android.R.id.content), "Please Enter Phone Number")
            return false
        }
        return true
    }
}
