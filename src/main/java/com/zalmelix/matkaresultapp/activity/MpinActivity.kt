/*
 * Gates entry to the app behind a four-digit PIN typed on an on-screen keypad, and loads server
 * settings at the same time. Each keypad button becomes a synthetic key-down event sent to the PIN
 * field. The field's text watcher checks the length after every change: at four characters it
 * compares the text with the stored user PIN, then either opens MainActivity and closes this
 * screen or shows an error snackbar. On creation, getSettings fetches settings with the stored
 * auth token. Its response can block the screen with a maintenance dialog and supplies the number
 * used by the WhatsApp link.
 */
package com.zalmelix.matkaresultapp.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.zalmelix.matkaresultapp.R
import com.zalmelix.matkaresultapp.api.ApiClient
import com.zalmelix.matkaresultapp.responce.SettingsData
import com.zalmelix.matkaresultapp.util.AppConfig
import com.zalmelix.matkaresultapp.util.PinEntryEditText
import com.zalmelix.matkaresultapp.util.PreferenceHelper
import com.zalmelix.matkaresultapp.util.ProgressView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MpinActivity : AppCompatActivity() {

    //    Variables
    private lateinit var mOneButton: Button
    private lateinit var mTwoButton: Button
    private lateinit var mThreeButton: Button
    private lateinit var mFourButton: Button
    private lateinit var mFiveButton: Button
    private lateinit var mSixButton: Button
    private lateinit var mSevenButton: Button
    private lateinit var mEightButton: Button
    private lateinit var mNineButton: Button
    private lateinit var mZeroButton: Button
    private lateinit var mDeleteButton: ImageView
    private lateinit var pinView: PinEntryEditText
    lateinit var txtWhatsapp: TextView
    lateinit var helper: PreferenceHelper
    /**
     * Maintenance flag from the last settings response without an error; any nonzero value
     * triggers the blocking dialog.
     */
    var isMaintainence = 0
    /**
     * WhatsApp number for the contact link, set only by a settings response that reports no error.
     */
    var whatsapp = ""

    lateinit var progressView: ProgressView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mpin)

        helper = PreferenceHelper(this)
        progressView = ProgressView(this)
        mOneButton = findViewById(R.id.one)
        mTwoButton = findViewById(R.id.two)
        mThreeButton = findViewById(R.id.three)
        mFourButton = findViewById(R.id.four)
        mFiveButton = findViewById(R.id.five)
        mSixButton = findViewById(R.id.six)
        mSevenButton = findViewById(R.id.seven)
        mEightButton = findViewById(R.id.eight)
        mNineButton = findViewById(R.id.nine)
        mZeroButton = findViewById(R.id.zero)
        mDeleteButton = findViewById(R.id.deleteButton)
        txtWhatsapp = findViewById(R.id.txt_whatsapp)

        pinView = findViewById(R.id.pin_entry_edit)
        pinView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override  fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                Log.d(
                    "onTextChanged()",
                    " called with: s.length = [${s.length}], start = [$start], before = [$before], count = [$count]"
                )
                // Runs on every edit, including those made through keyPressed. Example: pressing
                // 1, 2, 3, 4 reaches length 4 on the fourth press, so the PIN check runs once.
                // This code does not clear the field after a wrong PIN, so the user deletes digits
                // before retrying.
                if (s.length == 4) {
                    if (pinView.getText().toString()==helper.userPin) {
                        startActivity(Intent(this@MpinActivity,MainActivity::class.java))
                        finish()
                    } else
                        AppConfig.errorSnackBar(findViewById(android.R.id.content), "Please Enter Valid Pin")
                } else if (s.length == 1) {
                    // The delete icon appears when the text reaches one character and hides when
                    // it becomes empty. Lengths 2 and 3 leave its visibility unchanged.
                    mDeleteButton.setVisibility(View.VISIBLE)
                } else if (s.length == 0) {
                    mDeleteButton.setVisibility(View.INVISIBLE)
                }
            }

            override fun afterTextChanged(s: Editable) {}

        })

        txtWhatsapp.setOnClickListener {
            val url = "https://api.whatsapp.com/send?phone=$whatsapp"
            try {
                val pm = this.getPackageManager()
                // getPackageInfo throws NameNotFoundException when no package named com.whatsapp
                // is installed. Both paths start an ACTION_VIEW intent for the same URL.
                pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES)
                val i = Intent(Intent.ACTION_VIEW)
                i.setData(Uri.parse(url))
                startActivity(i)
            } catch (e: PackageManager.NameNotFoundException) {

                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        }

        // Buttons do not append digits themselves. Each forwards its keycode through keyPressed,
        // so the PIN field handles the input as if it came from a key.
        mOneButton.setOnClickListener { keyPressed(KeyEvent.KEYCODE_1) }

        mTwoButton.setOnClickListener { keyPressed(KeyEvent.KEYCODE_2) }


        mThreeButton.setOnClickListener { keyPressed(KeyEvent.KEYCODE_3) }

        mFourButton.setOnClickListener { keyPressed(KeyEvent.KEYCODE_4) }

        mFiveButton.setOnClickListener { keyPressed(KeyEvent.KEYCODE_5) }

        mSixButton.setOnClickListener { keyPressed(KeyEvent.KEYCODE_6) }

        mSevenButton.setOnClickListener { keyPressed(KeyEvent.KEYCODE_7) }

        mEightButton.setOnClickListener { keyPressed(KeyEvent.KEYCODE_8) }

        mNineButton.setOnClickListener { keyPressed(KeyEvent.KEYCODE_9) }

        mDeleteButton.setOnClickListener { keyPressed(KeyEvent.KEYCODE_DEL) }

        mZeroButton.setOnClickListener { keyPressed(KeyEvent.KEYCODE_0) }

        mZeroButton.setOnLongClickListener {
            keyPressed(KeyEvent.KEYCODE_PLUS)
            true
        }

//        Get Settings data
        if (AppConfig.isConnectionAvailable(this@MpinActivity)) {
            getSettings()
        } else {
            AppConfig.errorSnackBar(this.findViewById(android.R.id.content), getString(R.string.internet_msg))
        }

    }

    /**
     * Builds an ACTION_DOWN KeyEvent for the given code and passes it to the PIN field's
     * onKeyDown. No matching key-up event is sent.
     */
    private fun keyPressed(keyCode: Int) {
        val event = KeyEvent(KeyEvent.ACTION_DOWN, keyCode)
        pinView.onKeyDown(keyCode, event)
        Log.e("Call", "1$keyCode")
    }



    /**
     * Shows the progress view, then enqueues an asynchronous settings request with the saved auth
     * token as a bearer header. Both callbacks hide the progress view first.
     */
    private fun getSettings() {
        progressView.view()
        val call: Call<SettingsData> = ApiClient.getClient.settings("Bearer ${helper.auth}")!!
        call.enqueue(object : Callback<SettingsData> {
            override fun onResponse(call: Call<SettingsData>, response: Response<SettingsData>) {
                progressView.hide()
                // Only 500 and 401 are handled by code; every other status falls through, and an
                // error status without a body shows the server error message.
                if (response.code() == 500) {
                    AppConfig.errorSnackBar(this@MpinActivity.findViewById(android.R.id.content), getString(R.string.internal_server_msg))
                } else if (response.code() == 401) {
                    AppConfig.unAuthDialog(this@MpinActivity)
                } else {
                    // This holds only when a body exists and its error flag is false. A missing
                    // body goes to the else branch.
                    if (response.body()?.error == false) {

//                        Maintainence status
                        isMaintainence = response.body()!!.data!!.result!!.isMaintainence!!
                        whatsapp = response.body()!!.data!!.result!!.whatsappNumber!!

                        if (isMaintainence != 0) {
                            val builder = AlertDialog.Builder(this@MpinActivity)
                            builder.setTitle("The app is under Maintaince")
                            builder.setCancelable(false)
                            builder.setMessage(response.body()!!.data!!.result!!.maintainenceMsg!!)
                            // The dialog cannot be cancelled, so this button, which finishes the
                            // activity, is the only way out.
                            builder.setPositiveButton("Close the App", { _, _ ->
                                finish()
                            })

                            if (!builder.create().isShowing) builder.create().show()
                        }
                    } else {
                        // Also reached for a successful status whose body reports an error. The
                        // body's message is shown when present.
                        AppConfig.errorSnackBar(this@MpinActivity.findViewById(android.R.id.content), response.body()?.message ?: getString(R.string.internal_server_msg))
                    }
                }
            }

            override fun onFailure(call: Call<SettingsData>, t: Throwable) {
                progressView.hide()
                // Network or conversion failures land here. The throwable's message is shown, or
                // the offline string when it has none.
                AppConfig.errorSnackBar(this@MpinActivity.findViewById(android.R.id.content), t.message ?: getString(R.string.internet_msg))
            }

        })
    }
}
