/*
 * Runs the sign-up screen. It collects a user name, phone, password and M pin, checks each field
 * in turn, then fetches a Firebase Messaging token and opens OTPVerifyActivity for the phone; once
 * the code is verified it posts everything to the register endpoint. When the activity is created
 * it also loads the settings, which supply the contact number behind the help link. A successful
 * registration of an active account saves the returned user details through PreferenceHelper and
 * moves on to MpinActivity. Every failure is shown as a snackbar on the content view.
 */
package com.zalmelix.matkaresultapp.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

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

class SignUpActivity : AppCompatActivity() {

    /**
     * Stays empty until the token task succeeds. register reads it, so it must be set before that
     * call.
     */
    private var fcmToken: String = ""

    lateinit var helper: PreferenceHelper
    lateinit var progressView: ProgressView
    private lateinit var edtUsername: TextInputEditText
    private lateinit var edtPhone: TextInputEditText
    private lateinit var edtPassword: TextInputEditText
    private lateinit var edtMpin: TextInputEditText
    /**
     * Filled by getSettings from the settings response. Until that call succeeds, the help link is
     * built with an empty phone number.
     */
    var whatsapp: String = ""
    lateinit var txtWhatsapp: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)

        edtUsername = findViewById(R.id.edt_username)
        edtPhone = findViewById(R.id.edt_phone)
        edtPassword = findViewById(R.id.edt_password)
        edtMpin = findViewById(R.id.edt_mpin)

        helper = PreferenceHelper(this)
        progressView = ProgressView(this)
        txtWhatsapp = findViewById(R.id.txt_whatsapp)

        // Opens the login screen on top of this one, without finishing the sign-up screen.
        findViewById<TextView>(R.id.layout_sign_in).setOnClickListener {
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
        }

        // Builds the chat link from whatever is in whatsapp when the tap happens, not when the
        // screen was created.
        txtWhatsapp.setOnClickListener {

            val url = "https://api.whatsapp.com/send?phone=$whatsapp"
            try {

                val pm = packageManager


                // Throws NameNotFoundException when the messaging app's package is not installed,
                // which sends control to the catch block.
                pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES)
                val i = Intent(Intent.ACTION_VIEW)


                i.data = Uri.parse(url)
                startActivity(i)
            } catch (e: PackageManager.NameNotFoundException) {
                // Opens the same URL with a plain view intent, so any app that handles the link
                // can open it.
                val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(i)
            }

        }
        // Starts the settings request early, so the contact number is normally loaded before the
        // user taps the help link.
        getSettings();
        findViewById<Button>(R.id.btn_continue).setOnClickListener {
            // The checks run in a fixed order, and the first one that fails shows its own snackbar
            // and stops the click. Only one error is ever shown per tap.
            if (!validUserName()) {
                return@setOnClickListener
            }
            if (!validPhone()) {
                return@setOnClickListener
            }
            if (!validPassword()) {
                return@setOnClickListener
            }
            if (!validMPin()) {
                return@setOnClickListener
            }
            // The connection check only gates the token fetch. The OTP screen opens from the token
            // callback, and register runs once it returns RESULT_OK.
            if (AppConfig.isConnectionAvailable(this)) {

                // Fetching the token is asynchronous. If it fails, an error snackbar is shown and
                // no OTP is sent.
                FirebaseMessaging.getInstance().token
                    .addOnCompleteListener { task ->
                        if (!task.isSuccessful) {
                            AppConfig.errorSnackBar(
                                findViewById(android.R.id.content),
                                "Server Error please try later"
                            )
                            return@addOnCompleteListener
                        }
                        // Stored in the field because register reads fcmToken rather than taking
                        // it as an argument.
                        fcmToken = task.result
                        Log.e("onComplete: ", "token received")
                        startActivityForResult(Intent(this, OTPVerifyActivity::class.java)
                            .putExtra("number", edtPhone.text.toString()).putExtra("type", "register"), 2)
                    }
            } else {

                val view = findViewById<View>(android.R.id.content)
                AppConfig.errorSnackBar(view, getString(R.string.internet_msg))

            }
        }

    }

    /**
     * Runs register only when the OTP screen comes back with request code 2 and RESULT_OK. Any
     * other request code or result is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2 && resultCode == RESULT_OK) {
            register()
        }
    }


    /**
     * Shows the progress view and requests the settings. Each callback path hides the progress
     * view first, so the spinner never outlives the request.
     */
    private fun getSettings() {
        progressView.view()

        val call: Call<SettingsData> = ApiClient.getClient.settingsmainlogin()

        call.enqueue(object : Callback<SettingsData> {
            override fun onResponse(
                call: Call<SettingsData>,
                response: Response<SettingsData>
            ) {
                progressView.hide()
                // A 500 status is handled before the body is touched, and it shows the generic
                // server message.
                if (response.code() == 500) {
                    val view = findViewById<View>(android.R.id.content)
                    AppConfig.errorSnackBar(view, getString(R.string.internal_server_msg))
                    return
                }
                // When error is false, only the contact number is kept from the settings.
                // Otherwise the server's own message is shown.
                if (response.body()?.error == false) {
                    whatsapp = response.body()!!.data!!.result!!.whatsappNumber!!
                } else {
                    val view = findViewById<View>(android.R.id.content)
                    AppConfig.errorSnackBar(view, response.body()?.message ?: getString(R.string.internal_server_msg))
                }
            }

            override fun onFailure(call: Call<SettingsData>, t: Throwable) {
                progressView.hide()
                val view = findViewById<View>(android.R.id.content)
                AppConfig.errorSnackBar(view, t.message ?: getString(R.string.internet_msg))
            }

        })

    }

    //validation methods
    private fun validUserName(): Boolean {
        if (edtUsername.text.toString().trim().isEmpty()) {
            val view = findViewById<View>(android.R.id.content)
            AppConfig.errorSnackBar(view, "Please Enter User Name")
            return false
        }
        return true
    }

    /**
     * Trims the input first, then checks only its length. For example, "98765" (5 characters) is
     * rejected, while any string of 10 or more characters passes.
     */
    private fun validPhone(): Boolean {
        val phone: String = edtPhone.text.toString().trim()

        if (phone.isEmpty()) {
            val view = findViewById<View>(android.R.id.content)
            AppConfig.errorSnackBar(view, "Please Enter Phone Number")
            return false
        }
        // Shows the same message as the empty case, so a short number and a blank field look alike
        // to the user.
        if (phone.length < 10) {
            val view = findViewById<View>(android.R.id.content)
            AppConfig.errorSnackBar(view, "Please Enter Phone Number")
            return false
        }
        return true
    }

    private fun validPassword(): Boolean {
        if (edtPassword.text.toString().trim().isEmpty()) {
            val view = findViewById<View>(android.R.id.content)
            AppConfig.errorSnackBar(view, "Please Enter Password")
            return false
        }
        return true
    }

    private fun validMPin(): Boolean {
        if (edtMpin.text.toString().trim().isEmpty()) {
            val view = findViewById<View>(android.R.id.content)
            AppConfig.errorSnackBar(view, "Please Enter M Pin")
            return false
        }
        return true
    }

    /**
     * Sends the trimmed-free raw text of all four fields, together with fcmToken and the device's
     * ANDROID_ID, to the register endpoint.
     */
    private fun register() {
        val androidId = Settings.Secure.getString(contentResolver,
            Settings.Secure.ANDROID_ID)
        progressView.view()

        // The argument order here is name, phone, M pin, password, token, device id, and it must
        // match the parameter order of the register API.
        val call: Call<LoginData> =
            ApiClient.getClient.register(
                edtUsername.text.toString(),
                edtPhone.text.toString(),
                edtMpin.text.toString(),
                edtPassword.text.toString(),
                fcmToken,androidId
            )

        call.enqueue(object : Callback<LoginData> {
            override fun onResponse(call: Call<LoginData>, response: Response<LoginData>) {
                progressView.hide()
                // As in getSettings, a 500 status ends the callback before the body is read.
                if (response.code() == 500) {
                    val view = findViewById<View>(android.R.id.content)
                    AppConfig.errorSnackBar(view, getString(R.string.internal_server_msg))
                    return
                }
                // The success snackbar is shown before the account status is checked, so an
                // inactive user sees it followed by the inactive error.
                if (response.body()?.error == false) { //case success
                    val view = findViewById<View>(android.R.id.content)
                    AppConfig.successSnackBar(view, response.body()!!.message!!)
                    // Login state is saved only for an account whose status equals "active". Any
                    // other status keeps the user on this screen.
                    if (response.body()!!.data!!.userDetails!!.status.equals("active")){
                        helper.isLogin = true
                        helper.userPin = response.body()!!.data!!.userDetails!!.securityPin
                        helper.name = response.body()!!.data!!.userDetails!!.name
                        helper.phone = response.body()!!.data!!.userDetails!!.phoneNumber
                        helper.balance = response.body()!!.data!!.userDetails!!.availableBalance
                        helper.auth = response.body()!!.data!!.userDetails!!.token
                        helper.isTransfer = response.body()!!.data!!.userDetails!!.transfer
                        helper.isBetting = response.body()!!.data!!.userDetails!!.betting
                        helper.loginMsg = response.body()!!.data!!.userDetails!!.loginMsg
                        // FLAG_ACTIVITY_CLEAR_TOP combined with finish() removes the sign-up
                        // screen, so Back from MpinActivity does not return here.
                        val intent = Intent(this@SignUpActivity, MpinActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent)
                        finish()
                    }else{
                        val view = findViewById<View>(android.R.id.content)
                        AppConfig.errorSnackBar(view, "User Inactive,please contact admin.")
                    }
                } else {

                    //Case fail
                    val view = findViewById<View>(android.R.id.content)
                    // When error is true, the server's message is shown as-is and nothing is
                    // saved.
                    AppConfig.errorSnackBar(view, response.body()?.message ?: getString(R.string.internal_server_msg))
                }
            }

            // Network or parsing failures land here. The progress view is hidden and the
            // throwable's message is shown.
            override fun onFailure(call: Call<LoginData>, t: Throwable) {
                progressView.hide()
                val view = findViewById<View>(android.R.id.content)
                AppConfig.errorSnackBar(view, t.message ?: getString(R.string.internet_msg))
            }
        })
    }

}
