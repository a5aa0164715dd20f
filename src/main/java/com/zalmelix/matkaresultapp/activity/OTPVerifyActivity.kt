/*
 * Verifies a phone number with a four-digit code that the server sends, and reports the outcome to
 * the launching screen. On creation it reads the number and type from the intent extras. It then
 * starts two requests at once: one for settings, which supplies the WhatsApp contact number, and
 * one that sends the OTP. Continue posts the entered pin for verification. The result goes back
 * through setResult as RESULT_OK or RESULT_CANCELED, followed by finish. Every request shows the
 * shared progressView and hides it in both callbacks, so the first of the two startup replies
 * hides it while the other may still be pending.
 */
package com.zalmelix.matkaresultapp.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton

import com.chaos.view.PinView
import com.zalmelix.matkaresultapp.R
import com.zalmelix.matkaresultapp.api.ApiClient
import com.zalmelix.matkaresultapp.responce.RegisterData
import com.zalmelix.matkaresultapp.responce.SettingsData
import com.zalmelix.matkaresultapp.util.AppConfig
import com.zalmelix.matkaresultapp.util.ProgressView

import retrofit2.Call
import retrofit2.Response

class OTPVerifyActivity : AppCompatActivity() {
    var number = ""
    var type = ""
    /**
     * Stays empty until getSettings succeeds, so a tap on the WhatsApp text before then opens the
     * link with an empty phone parameter.
     */
    var whatsapp = ""
    private lateinit var txtNumber: TextView
    private lateinit var btnResend: AppCompatButton
    private lateinit var btnContinue: AppCompatButton
    lateinit var progressView: ProgressView
    lateinit var txtWhatsapp: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp_verify)

        progressView = ProgressView(this)

        val bundle = intent.extras
        // The !! throws if the activity was started without extras, and the string template turns
        // a missing key into the text "null" rather than a null value.
        number = "${bundle!!.getString("number")}"
        type = "${bundle.getString("type")}"
        txtNumber = findViewById(R.id.txt_number)
        btnResend = findViewById(R.id.btn_resend)
        btnContinue = findViewById(R.id.btn_continue)
        val pinView = findViewById<PinView>(R.id.pinView)

        txtNumber.text = number
        txtWhatsapp = findViewById(R.id.txt_whatsapp)

        btnResend.setOnClickListener {
            sendOTP()
        }

        txtWhatsapp.setOnClickListener {
            val url = "https://api.whatsapp.com/send?phone=${whatsapp}"
            var intent: Intent
            try {
                // This call only checks whether the package is installed. Both branches then start
                // the same ACTION_VIEW on the URL, so the system picks whichever app handles the
                // link.
                packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES)
                intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                startActivity(intent)
            } catch (e: PackageManager.NameNotFoundException) {
                intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(intent)
            }
        }

        getSettings()
        btnContinue.setOnClickListener {
            // Only exactly four characters are accepted; for example "123" or an empty pin shows
            // the snackbar. The isNotEmpty test is already implied by the length check.
            if (pinView.text.toString().isNotEmpty() && pinView.text.toString().length == 4) {
                verifyOTP(pinView.text.toString())
            } else
                AppConfig.errorSnackBar(findViewById(android.R.id.content), "Please Enter OTP")
        }
        // Runs right after getSettings without waiting for it, so both calls are in flight
        // together.
        sendOTP()
    }

    private fun getSettings() {
        progressView.view()
        val call: Call<SettingsData> = ApiClient.getClient.settingsmainlogin()!!
        call.enqueue(object : retrofit2.Callback<SettingsData> {
            override fun onResponse(
                call: Call<SettingsData>,
                response: Response<SettingsData>
            ) {
                progressView.hide()
                // A 500 is handled before the body is read, because an error response carries no
                // parsed body.
                if (response.code() == 500) {
                    AppConfig.errorSnackBar(
                        findViewById(android.R.id.content),
                        getString(R.string.internal_server_msg)
                    )
                    return
                }

                // The test fails on a null body, a null flag or a true flag. On success, each !!
                // in the chain throws if any nested level of the reply is missing.
                if (response.body()?.error != false)
                    AppConfig.errorSnackBar(
                        findViewById(android.R.id.content), response.body()?.message ?: getString(R.string.internal_server_msg)
                    )
                else
                    whatsapp = response.body()!!.data!!.result!!.whatsappNumber!!
            }

            override fun onFailure(call: Call<SettingsData>, t: Throwable) {
                progressView.hide()
                AppConfig.errorSnackBar(
                    findViewById(android.R.id.content),
                    t.message ?: getString(R.string.internet_msg)
                )
            }

        })
    }

    private fun sendOTP() {
        progressView.view()
        // Uses the number and type taken from the extras. The Resend button calls this again with
        // the same values.
        val call: Call<RegisterData> = ApiClient.getClient.sendotp(number, type)!!
        call.enqueue(object : retrofit2.Callback<RegisterData> {
            override fun onResponse(
                call: Call<RegisterData>,
                response: Response<RegisterData>
            ) {
                progressView.hide()
                // Unlike the other failures below, a 500 cancels and finishes at once, without a
                // delay.
                if (response.code() == 500) {
                    AppConfig.errorSnackBar(
                        findViewById(android.R.id.content),
                        getString(R.string.internal_server_msg)
                    )

                    // The result Intent carries no data; the caller learns the outcome only from
                    // the result code.
                    val intent = Intent()
                    setResult(Activity.RESULT_CANCELED, intent)
                    finish()
                    return
                }
                // There is no success branch: a successful send only hides the progress view and
                // waits for the user to enter the pin.
                if (response.body()?.error != false) {
                    AppConfig.errorSnackBar(
                        findViewById<View>(android.R.id.content),
                        response.body()?.message ?: getString(R.string.internal_server_msg)
                    )
                    // Waits 2000 ms so the error snackbar stays visible before the screen closes
                    // as cancelled.
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed({
                        val intent = Intent()
                        setResult(Activity.RESULT_CANCELED, intent)
                        finish()
                    }, 2000)
                }
            }

            // A network failure while sending also closes the screen after two seconds, whereas a
            // failed verification request leaves it open.
            override fun onFailure(call: Call<RegisterData>, t: Throwable) {
                progressView.hide()
                AppConfig.errorSnackBar(
                    findViewById<View>(android.R.id.content),
                    t.message ?: getString(R.string.internet_msg)
                )

                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    val intent = Intent()
                    setResult(Activity.RESULT_CANCELED, intent)
                    finish()
                }, 2000)
            }
        })
    }

    private fun verifyOTP(otp: String) {
        progressView.view()
        // Sends the stored number together with the entered pin.
        val call: Call<RegisterData> = ApiClient.getClient.verifyotp(number, otp)!!
        call.enqueue(object : retrofit2.Callback<RegisterData> {
            override fun onResponse(
                call: Call<RegisterData>,
                response: Response<RegisterData>
            ) {
                progressView.hide()
                if (response.code() == 500) {
                    AppConfig.errorSnackBar(
                        findViewById(android.R.id.content),
                        getString(R.string.internal_server_msg)
                    )
                    return
                }
                // A 401 hands control to AppConfig.unAuthDialog and leaves this activity open
                // without setting a result.
                if (response.code() == 401) {
                    AppConfig.unAuthDialog(this@OTPVerifyActivity)
                    return
                }
                // Only an explicit false flag counts as success. Any other body shows its message
                // and finishes with RESULT_CANCELED at once, so a wrong pin ends the screen rather
                // than allowing another try.
                if (response.body()?.error == false) {
                    val intent = Intent()
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {
                    AppConfig.errorSnackBar(
                        findViewById<View>(android.R.id.content),
                        response.body()?.message ?: getString(R.string.internal_server_msg)
                    )
                    val intent = Intent()
                    setResult(Activity.RESULT_CANCELED, intent)
                    finish()
                }
            }

            // A transport failure keeps the activity open, so the user can press Continue again
            // with the same pin.
            override fun onFailure(call: Call<RegisterData>, t: Throwable) {
                progressView.hide()
                AppConfig.errorSnackBar(
                    findViewById(android.R.id.content),
                    t.message ?: getString(R.string.internet_msg)
                )
            }
        })
    }
}
