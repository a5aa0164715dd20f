package com.zalmelix.matkaresultapp.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity

import com.zalmelix.matkaresultapp.R
import com.zalmelix.matkaresultapp.api.ApiClient
import com.zalmelix.matkaresultapp.responce.SettingsMainData
import com.zalmelix.matkaresultapp.util.AppConfig
import com.zalmelix.matkaresultapp.util.PreferenceHelper

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Waits two seconds, then routes to the maintenance screen or, depending on the stored login flag,
 * to login or MPIN entry, and finishes so back does not return here.
 */
class SplashActivity : AppCompatActivity() {

    lateinit var helper: PreferenceHelper
    var isMaintainence: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        helper = PreferenceHelper(this)
    }

    override fun onResume() {
        super.onResume()
        // Posting in onResume means each return to this screen before the delay ends queues
        // another navigation. The no-argument Handler uses the current thread's looper, here the
        // main thread.
        Handler().postDelayed({ checkBypassLogin() }, 2000)
    }


    //--- open the bypass screen while in maintenance, otherwise continue to login
    private fun checkBypassLogin() {
        // Called by the splash's delayed routing. A maintenance flag of exactly 1
        // opens the bypass screen. Any other value, or null, uses the login or MPIN routing.
        val call: Call<SettingsMainData>? = ApiClient.getClient.settingsmain()
        call!!.enqueue(object : Callback<SettingsMainData> {
            override fun onResponse(call: Call<SettingsMainData>, response: Response<SettingsMainData>) {

                if (response.body()!!.data!!.result!!.isMaintainence != null && response.body()!!.data!!.result!!.isMaintainence == 1) {
                    startActivity(Intent(this@SplashActivity, MainBypassActivity::class.java))
                    finish()
                } else {
                    if (!helper.isLogin) {
                        startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
                        finish()
                    } else {
                        startActivity(Intent(this@SplashActivity, MpinActivity::class.java))
                        finish()
                    }
                }
            }

            // On failure the error shows and the splash screen stays up, with no retry.
            override fun onFailure(call: Call<SettingsMainData>, t: Throwable) {
                AppConfig.errorSnackBar(findViewById(android.R.id.content), t.message!!)
            }
        })
    }

}
