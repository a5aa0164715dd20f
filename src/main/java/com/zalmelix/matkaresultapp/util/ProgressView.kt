/*
 * Wraps one non-cancelable progress dialog that is built up front from the progress layout. view()
 * shows it and hide() dismisses it. Each call does nothing if the dialog is already in that state
 * or if the owning activity is finishing or destroyed.
 */
package com.zalmelix.matkaresultapp.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import com.zalmelix.matkaresultapp.R

class ProgressView(ctx: Context) {

    val context: Context
    private var progressDialog: Dialog? = null

    init {
        context = ctx
        progressDialog = Dialog(ctx, R.style.DialogSheet)
        progressDialog!!.setContentView(R.layout.dialog_progress)
        progressDialog!!.setCancelable(false)
        // The size is in raw pixels, so the dialog's physical size varies with screen density.
        progressDialog!!.window!!.setLayout(400, 400)
        progressDialog!!.window!!.setGravity(Gravity.CENTER)
    }

    /**
     * The context is cast to Activity, so the ProgressView must be created with an Activity.
     */
    fun view() {
        if (!(context as Activity).isDestroyed && !context.isFinishing) {
            if (progressDialog != null && !progressDialog!!.isShowing) {
                progressDialog!!.show()
            }
        }
    }

    fun hide() {
        if (!(context as Activity).isDestroyed && !context.isFinishing) {
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        }
    }
}
