/*
 * Requests external-storage read and write access at runtime. initPermission returns true below
 * API 23 or when both permissions are already held. Otherwise it starts the system request and
 * returns false. The user's answer reaches the activity's onRequestPermissionsResult with the code
 * that getWRITE_CODE returns.
 */
package com.quatenex.networkchecker.utils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionUtil {
    private val WRITE_CODE = 1

    /**
     * 动态获取读写权限
     */
    fun initPermission(context: Activity): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Both permissions are requested together even when only one is missing. The
                // request is asynchronous, so false means the answer is still pending, not that
                // access was denied.
                ActivityCompat.requestPermissions(
                    context, arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ), WRITE_CODE
                )
                return false
            }
        }
        return true
    }

    fun getWRITE_CODE(): Int {
        return WRITE_CODE
    }
}
