// Part of the TedPermission stand-in: keeps the application context, as TedPermission.create()
// takes none. Registered in the manifest.
package com.gun0912.tedpermission

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

/**
 * Keeps the application context in appContext once onCreate runs; reading it earlier throws. Data
 * calls return null or 0.
 */
class TedPermissionProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        appContext = context!!.applicationContext
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0

    companion object {
        lateinit var appContext: Context
    }
}
