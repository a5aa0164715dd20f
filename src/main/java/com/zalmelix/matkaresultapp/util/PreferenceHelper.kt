/*
 * Exposes the app's private SharedPreferences file, named after the package, as typed properties,
 * each bound to one fixed key. When a key is absent, reads fall back to false or an empty string.
 * Writes go through apply(), so they are saved to disk asynchronously while later reads in the
 * same process see the new value at once. clearAllPrefs wipes everything, which sign-out in
 * AppConfig.unAuthDialog relies on.
 */
package com.zalmelix.matkaresultapp.util

import android.content.Context
import android.content.SharedPreferences

class PreferenceHelper(ctx: Context) {
    private val prefs: SharedPreferences = ctx.getSharedPreferences(ctx.packageName, Context.MODE_PRIVATE)
    /**
     * Kept under the key firstRun and false until first set.
     */
    var isAppLaunched: Boolean
        get() = prefs.getBoolean("firstRun", false)
        set(b) {
            prefs.edit().putBoolean("firstRun", b).apply()
        }
    var isLogin: Boolean
        get() = prefs.getBoolean("isLogin", false)
        set(b) {
            prefs.edit().putBoolean("isLogin", b).apply()
        }
    /**
     * Passing null removes the key, after which the getter returns the empty-string default again.
     */
    var name: String?
        get(){return prefs.getString("Name", "")}
        set(name) {
            prefs.edit().putString("Name", name).apply()
        }
    var loginMsg: String?
        get(){return prefs.getString("LoginMsg", "")}
        set(message) {
            prefs.edit().putString("LoginMsg", message).apply()
        }
    var balance: String?
        get(){
            return prefs.getString("AvailableBalance", "")
        }
        set(balance) {
            prefs.edit().putString("AvailableBalance", balance).apply()
        }

    var phone: String?
        get() = prefs.getString("Phone", "")
        set(phone) {
            prefs.edit().putString("Phone", phone).apply()
        }
    var token: String?
        get() = prefs.getString("token", "")
        set(token) {
            prefs.edit().putString("token", token).apply()
        }
    var userPin: String?
        get() = prefs.getString("UserPin", "")
        set(pin) {
            prefs.edit().putString("UserPin", pin).apply()
        }

    var auth: String?
        get() {
            return prefs.getString("UserAuth", "")
        }
        set(auth) {
            prefs.edit().putString("UserAuth", auth).apply()
        }

    /**
     * Stored as a string rather than a boolean, and empty when never set.
     */
    var isTransfer: String?
        get() {
            return prefs.getString("Transfer", "")
        }
        set(transfer) {
            prefs.edit().putString("Transfer", transfer).apply()
        }

    var isBetting: String?
        get() {
            return prefs.getString("Betting", "")
        }
        set(betting) {
            prefs.edit().putString("Betting", betting).apply()
        }


    /**
     * Removes every key in this file at once, including the login flag and token.
     */
    fun clearAllPrefs() {
        prefs.edit().clear().apply()
    }

}
