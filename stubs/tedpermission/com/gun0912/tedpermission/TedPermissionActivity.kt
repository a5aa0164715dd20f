// Part of the TedPermission stand-in: asks Android for the permissions not yet granted and
// reports the answer to the listener; a denial shows the denied message first.
package com.gun0912.tedpermission

import android.app.Activity
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.os.Bundle

class TedPermissionActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestPermissions(intent.getStringArrayExtra(EXTRA_PERMISSIONS)!!, 1)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val denied = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED }
        val listener = pending ?: return finish()
        pending = null
        if (denied.isEmpty()) {
            listener.onPermissionGranted()
            finish()
            return
        }
        val message = intent.getStringExtra(EXTRA_DENIED_MESSAGE)
        if (message == null) {
            listener.onPermissionDenied(denied)
            finish()
            return
        }
        // The denied dialog has only an OK button, while TedPermission's own denied dialog also
        // offers a button to the app's settings unless that is turned off.
        AlertDialog.Builder(this)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                listener.onPermissionDenied(denied)
                finish()
            }
            .show()
    }

    companion object {
        const val EXTRA_PERMISSIONS = "permissions"
        const val EXTRA_DENIED_MESSAGE = "denied_message"
        var pending: PermissionListener? = null
    }
}
