// Stand-in for TedPermission's normal module (its core module is not served): checks the
// permissions through Android and, where one is missing, asks for it in TedPermissionActivity.
package com.gun0912.tedpermission.normal

import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermissionActivity
import com.gun0912.tedpermission.TedPermissionProvider

object TedPermission {
    @JvmStatic
    fun create(): Builder = Builder()

    class Builder {
        private var listener: PermissionListener? = null
        private var deniedMessage: String? = null
        private var permissions: Array<out String> = emptyArray()

        fun setPermissionListener(listener: PermissionListener) = apply { this.listener = listener }

        fun setDeniedMessage(message: String) = apply { deniedMessage = message }

        fun setPermissions(vararg permissions: String) = apply { this.permissions = permissions }

        // This stub lets a missing listener or an empty permission list through, and an empty list
        // counts as granted, while TedPermission throws IllegalArgumentException for either.
        fun check() {
            val context = TedPermissionProvider.appContext
            val missing = permissions.filter {
                ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
            }
            if (missing.isEmpty()) {
                listener?.onPermissionGranted()
                return
            }
            TedPermissionActivity.pending = listener
            context.startActivity(Intent(context, TedPermissionActivity::class.java)
                .putExtra(TedPermissionActivity.EXTRA_PERMISSIONS, missing.toTypedArray())
                .putExtra(TedPermissionActivity.EXTRA_DENIED_MESSAGE, deniedMessage)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
