// Stand-in for TedPermission's PermissionListener (its core module is not served).
package com.gun0912.tedpermission

interface PermissionListener {
    fun onPermissionGranted()

    fun onPermissionDenied(deniedPermissions: List<String>)
}
