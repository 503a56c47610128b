/*
 * Application class that, at startup, sets up hot patching, publishes itself as a static instance,
 * records device-type flags and prepares login and storage services. Other code reads the
 * companion's context, isPad and isManager, which keep their defaults until onCreate has run.
 */
package com.quatenex.networkchecker

import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.Log
import com.tencent.tinker.entry.ApplicationLike
import com.tinkerpatch.sdk.TinkerPatch
import com.tinkerpatch.sdk.loader.TinkerPatchApplicationLike
import com.quatenex.networkchecker.common.BaseApplicationConfig
import com.quatenex.networkchecker.utils.OssServiceUtil
import com.quatenex.networkchecker.utils.PadUtils
import org.litepal.LitePalApplication

open class NetworkCheckerApplication:LitePalApplication() {
    private var tinkerApplicationLike: ApplicationLike? = null


    companion object {
        private var sApplication:NetworkCheckerApplication? = null
        private var TAG = "Tinker"
        /**
         * Both flags are assigned once in onCreate from PadUtils and stay false until then.
         */
        var isPad = false
        var isManager = false

        val context: NetworkCheckerApplication?
            get() {
                return sApplication
            }

        /**
         * Tests the debuggable bit of the app's flags. The infix and binds tighter than !=, so
         * this reads as (flags and FLAG_DEBUGGABLE) != 0, and any exception yields false.
         */
        fun isApkDebugable(context: Context): Boolean {
            try {
                val info = context.applicationInfo
                return info.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Patch setup runs first in onCreate, ahead of publishing the instance and starting the
        // services that follow.
        initTinkerPatch()
        // context is null until this line has run, after the patch setup.
        sApplication = this
        isPad = PadUtils.isPad(this)
        isManager = PadUtils.isManager(this)
        BaseApplicationConfig.deleteLastLoginUserId()
        OssServiceUtil.instance?.init(this)
    }

    private fun initTinkerPatch() {
        tinkerApplicationLike = TinkerPatchApplicationLike.getTinkerPatchApplicationLike()
        // Chains the patch options: rollback and restart are set to happen when the screen is off,
        // and patch checks run every 3 hours. Polling itself starts at the end of this method.
        TinkerPatch.init(tinkerApplicationLike)
                .reflectPatchLibrary()
                .setPatchRollbackOnScreenOff(true)
                .setPatchRestartOnSrceenOff(true)
                .setFetchPatchIntervalByHours(3)

        Log.e(TAG, "Current patch version is " + TinkerPatch.with().getPatchVersion()!!.toInt())
        TinkerPatch.with().fetchPatchUpdateAndPollWithInterval()
    }

}
