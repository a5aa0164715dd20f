/*
 * Collects app-wide helpers as companion members, so callers use them without an instance:
 * game-type string constants, shared date formatters, a network check, red and green snackbars, a
 * sign-out dialog and two-decimal number formatting. The sign-out dialog has the widest side
 * effects: confirming it deletes the messaging token, wipes every value held by PreferenceHelper
 * and restarts at LoginActivity in a fresh task.
 */
package com.zalmelix.matkaresultapp.util

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.messaging.FirebaseMessaging
import com.zalmelix.matkaresultapp.R
import com.zalmelix.matkaresultapp.activity.LoginActivity
import java.io.IOException
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale

class AppConfig {
    companion object {
        const val SINGLE_DIGIT = "Single Digit"
        const val JODI_DIGIT = "Jodi Digit"
        const val SINGLE_PANA = "Single Pana"
        const val DOUBLE_PANA = "Double Pana"
        const val TRIPLE_PANA = "Triple Pana"
        const val HALF_SANGAM = "Half Sangam"
        const val FULL_SANGAM = "Full Sangam"

        /**
         * Each formatter is a single shared instance using the device's default locale, so month
         * names and am/pm markers follow the user's language.
         */
        val mFormatTime = SimpleDateFormat("HH:mm", Locale.getDefault())
        val mFormatServerDateTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val mFormatDisplayDateTime = SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.getDefault())
        val mFormatDisplayTime = SimpleDateFormat("hh:mm a", Locale.getDefault())

        fun isConnectionAvailable(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = connectivityManager.activeNetworkInfo
            // Any non-null active network counts as available; no further connectivity state is
            // checked.
            return netInfo != null
        }

        fun errorSnackBar(view: View, message: String) {
            val snack = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
            val snackView = snack.view
            snackView.setBackgroundColor(Color.parseColor("#F44336"))
            // The cast assumes the Snackbar's view uses FrameLayout layout params; bottom gravity
            // and zero margins then pin it flush to the bottom edge.
            val params = snackView.layoutParams as FrameLayout.LayoutParams
            params.gravity = Gravity.BOTTOM
            params.setMargins(0, 0, 0, 0)
            snackView.layoutParams = params
            snack.show()
        }

        /**
         * Same layout as errorSnackBar, differing only in the green background.
         */
        fun successSnackBar(view: View, message: String) {
            val snack = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
            val snackView = snack.view
            snackView.setBackgroundColor(Color.parseColor("#5AA65D"))
            val params = snackView.layoutParams as FrameLayout.LayoutParams
            params.gravity = Gravity.BOTTOM
            params.setMargins(0, 0, 0, 0)
            snackView.layoutParams = params
            snack.show()
        }

        fun unAuthDialog(context: Context) {
            val ph = PreferenceHelper(context)
            val alertDialogBuilder = AlertDialog.Builder(context)
            alertDialogBuilder.setTitle(R.string.title_auth)
            // The dialog is not cancelable, so the user can leave it only through the OK button.
            alertDialogBuilder.setCancelable(false)
            alertDialogBuilder.setMessage(R.string.msg_auth)
            alertDialogBuilder.setPositiveButton(android.R.string.ok) { dialog: DialogInterface, _: Int ->
                try {
                    FirebaseMessaging.getInstance().deleteToken()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                ph.clearAllPrefs()
                context.startActivity(Intent(context, LoginActivity::class.java)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                dialog.dismiss()
            }
            if (!alertDialogBuilder.create().isShowing) {
                alertDialogBuilder.create().show()
            }
        }

        fun decimalFormat (amount: String) : String {
            val df = DecimalFormat("0.00")
            return df.format(amount.toDouble())
        }
    }



}
