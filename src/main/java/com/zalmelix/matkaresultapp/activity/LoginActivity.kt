/*
 * Signs a user in. When the screen is created it loads a support WhatsApp number from a settings
 * call. On each Continue tap it checks the phone and password fields, then asks Firebase Messaging
 * for the device push token before posting the credentials, that token and the device ANDROID_ID
 * to the login endpoint. Both network calls are Retrofit enqueues whose callbacks pair each
 * progressView.view() with a hide() and report errors through AppConfig snack bars. A successful
 * login by an active user copies the returned user details into PreferenceHelper, opens
 * MpinActivity and finishes this screen.
 */
package com.zalmelix.matkaresultapp.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.messaging.FirebaseMessaging
import com.zalmelix.matkaresultapp.R
import com.zalmelix.matkaresultapp.api.ApiClient
import com.zalmelix.matkaresultapp.responce.LoginData
import com.zalmelix.matkaresultapp.responce.SettingsData
import com.zalmelix.matkaresultapp.util.AppConfig
import com.zalmelix.matkaresultapp.util.PreferenceHelper
import com.zalmelix.matkaresultapp.util.ProgressView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : AppCompatActivity() {
    private lateinit var edtPhone: TextInputEditText
    private lateinit var edtPassword: TextInputEditText
    lateinit var txtWhatsapp: TextView
    lateinit var helper: PreferenceHelper
    lateinit var progressView: ProgressView
    /**
     * Holds the number set by getSettings and is the only state shared between that callback and
     * the WhatsApp click, which reads whatever is here at tap time.
     */
    var whatsapp = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        edtPhone = findViewById(R.id.edt_phone)
        edtPassword = findViewById(R.id.edt_password)
        txtWhatsapp = findViewById(R.id.txt_whatsapp)


        helper = PreferenceHelper(this@LoginActivity)
        progressView = ProgressView(this@LoginActivity)

        val tv_forget_password: TextView = findViewById(R.id.txt_forgot_password)
        tv_forget_password.setOnClickListener {
            startActivity(Intent(this@LoginActivity, ForgotPasswordActivity::class.java))

        }
        val tv_signup: TextView = findViewById(R.id.layout_sign_up)
        tv_signup.setOnClickListener {
            startActivity(Intent(this@LoginActivity, SignUpActivity::class.java))

        }
        txtWhatsapp.setOnClickListener {
            val url: String = "https://api.whatsapp.com/send?phone=" + whatsapp
            try {
                val pm: PackageManager = getPackageManager()
                // getPackageInfo throws NameNotFoundException when the package is not installed,
                // yet both branches open the same URL with ACTION_VIEW, so the lookup only decides
                // which startActivity line runs, not what is opened.
                pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES)
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                startActivity(i)
            } catch (e: PackageManager.NameNotFoundException) {

                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        }
        // Runs once per onCreate, so the settings request repeats whenever the activity is
        // recreated, such as after a rotation.
        getSettings()
        val btn_continue: Button = findViewById(R.id.btn_continue)
        btn_continue.setOnClickListener {

            // Phone is checked before password and each check shows its own snack bar, so a tap
            // reports only the first failing field.
            if (!validPhone()) {
                return@setOnClickListener
            }

            if (!validPassword()) {
                return@setOnClickListener
            }
            // The token fetch is asynchronous, so login runs later from the Firebase completion
            // listener; if that task fails, no login request is sent.
            if (AppConfig.isConnectionAvailable(this@LoginActivity)) {
                FirebaseMessaging.getInstance().token
                    .addOnCompleteListener(OnCompleteListener { task ->
                        if (!task.isSuccessful) {
                            AppConfig.errorSnackBar(
                                findViewById(android.R.id.content),
                                "Server Error please try later"
                            )
                            return@OnCompleteListener
                        }
                        val token: String = task.result
                        login(token)
                    })
            } else AppConfig.errorSnackBar(
                findViewById(android.R.id.content),
                this@LoginActivity.getString(R.string.internet_msg)
            )
        }

    }

    private fun getSettings() {
        progressView.view()
        // Only the WhatsApp number is taken from this response.
        val call: Call<SettingsData> = ApiClient.getClient.settingsmainlogin()
        call.enqueue(object : Callback<SettingsData?> {
            override fun onResponse(call: Call<SettingsData?>, response: Response<SettingsData?>) {
                progressView.hide()

                // Status 500 shows the server error here. Other non-success codes carry no body,
                // so they reach the error branch below and show the same message.
                if (response.code() == 500) {
                    AppConfig.errorSnackBar(
                        findViewById(android.R.id.content),
                        this@LoginActivity.getString(R.string.internal_server_msg)
                    )
                } else {
                    // Comparing with false copes with a nullable body, so a null body and an error
                    // flag of true both take the else branch and show its message or the internal
                    // server string.
                    if (response.body()?.error == false) {
                        whatsapp =
                            response.body()!!.data!!.result!!.whatsappNumber!!
                    } else {
                        AppConfig.errorSnackBar(
                            findViewById(android.R.id.content),
                            response.body()?.message ?: getString(R.string.internal_server_msg)
                        )
                    }
                }
            }

            override fun onFailure(call: Call<SettingsData?>, t: Throwable) {
                progressView.hide()
                // Throwable.message may be null, in which case the connection message is shown.
                AppConfig.errorSnackBar(findViewById(android.R.id.content), t.message ?: getString(R.string.internet_msg))
            }
        })
    }

    private fun login(fcmToken: String) {
        // ANDROID_ID is read fresh on every login attempt, and the annotation only silences the
        // lint warning about hardware identifiers.
        @SuppressLint("HardwareIds") val android_id: String = Settings.Secure.getString(
            contentResolver,
            Settings.Secure.ANDROID_ID
        )

        progressView.view()
        // The raw field text is sent here, because the trims in validPhone and validPassword only
        // affect the checks.
        val call: Call<LoginData> = ApiClient.getClient.login(
            edtPhone.text.toString(),
            edtPassword.text.toString(),
            fcmToken,
            android_id
        )
        call.enqueue(object : Callback<LoginData?> {
            override fun onResponse(call: Call<LoginData?>, response: Response<LoginData?>) {
                progressView.hide()

                // The handling order matches getSettings: status 500 is handled first, then the
                // body's error flag decides success.
                if (response.code() == 500) {
                    AppConfig.errorSnackBar(
                        findViewById(android.R.id.content),
                        this@LoginActivity.getString(R.string.internal_server_msg)
                    )
                } else {
                    if (response.body()?.error == false) {

                        // This message is shown before the status check, so an inactive account
                        // sees it followed by the inactive error.
                        AppConfig.successSnackBar(
                            findViewById(android.R.id.content),
                            response.body()!!.message!!
                        )

                        // The match is case-sensitive, so a status of "Active" takes the inactive
                        // branch.
                        if (response.body()!!.data!!.userDetails!!.status.equals("active")) {
                            // Every preference is written before MpinActivity starts so that
                            // screen can read it, and finish() then drops the login screen from
                            // the back stack, so Back does not return here.
                            helper.isLogin = true
                            helper.userPin =
                                response.body()!!.data!!.userDetails!!.securityPin
                            helper.name = response.body()!!.data!!.userDetails!!.name
                            helper.phone = response.body()!!.data!!.userDetails!!.phoneNumber
                            helper.balance =
                                response.body()!!.data!!.userDetails!!.availableBalance
                            helper.auth = response.body()!!.data!!.userDetails!!.token
                            helper.isTransfer = response.body()!!.data!!.userDetails!!.transfer
                            helper.isBetting = response.body()!!.data!!.userDetails!!.betting
                            helper.loginMsg = response.body()!!.data!!.userDetails!!.loginMsg
                            startActivity(
                                Intent(
                                    this@LoginActivity,
                                    MpinActivity::class.java
                                )
                            )
                            finish()
                        } else {
                            AppConfig.errorSnackBar(
                                findViewById(android.R.id.content),
                                "User Inactive,please contact admin."
                            )
                        }
                    } else {
                        AppConfig.errorSnackBar(
                            findViewById(android.R.id.content),
                            response.body()?.message ?: getString(R.string.internal_server_msg)
                        )
                    }
                }
            }

            // Failures that produce no HTTP response land here rather than in onResponse, using
            // the same null-message fallback as the settings call.
            override fun onFailure(call: Call<LoginData?>, t: Throwable) {
                progressView.hide()
                AppConfig.errorSnackBar(findViewById(android.R.id.content), t.message ?: getString(R.string.internet_msg))
            }
        })
    }

    /**
     * Fewer than 10 characters in the phone field after trimming fails. For example,
     * "98765 4321" is 10 characters with the inner space, so it passes.
     */
    private fun validPhone(): Boolean {
        var flag = true
        val phone: String = edtPhone.text.toString()
        // The predicate trims every leading and trailing character whose code is at or below a
        // space, control characters included.
        if (phone.trim { it <= ' ' }.length < 10) {

            AppConfig.errorSnackBar(findViewById(android.R.id.content), "Please Enter Phone Number")
            flag = false
        }
        return flag
    }

    private fun validPassword(): Boolean {
        var flag = true
        val password: String = edtPassword.text.toString()
        // Only blank input fails: "   " trims to empty, while a single visible character such as
        // "a" passes, since there is no length or format rule.
        if (password.trim { it <= ' ' }.isEmpty()) {
            AppConfig.errorSnackBar(
                findViewById(android.R.id.content),
                "Please Enter Valid " + "Password"
            )
            flag = false
        }
        return flag
    }
}
