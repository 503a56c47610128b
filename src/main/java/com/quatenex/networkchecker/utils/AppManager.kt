package com.quatenex.networkchecker.utils

import android.app.Activity
import java.util.Stack

/**
 * Keeps every open BaseActivity so AppExit can close them all.
 */
class AppManager private constructor() {
    private val activityStack = Stack<Activity>()

    companion object {
        @Volatile
        private var appManager: AppManager? = null

        //获取实例
        fun getInstance(): AppManager {
            if (appManager == null) {
                synchronized(AppManager::class.java) {
                    if (appManager == null) {
                        appManager = AppManager()
                    }
                }
            }
            return appManager!!
        }
    }

    fun addActivity(activity: Activity) {
        activityStack.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activityStack.remove(activity)
    }

    /**
     * 退出应用: finishes every registered activity, then ends the process.
     */
    fun AppExit() {
        // A copy is walked, because an activity may unregister itself while the others finish.
        for (activity in ArrayList(activityStack)) {
            if (!activity.isFinishing) {
                activity.finish()
            }
        }
        activityStack.clear()
        android.os.Process.killProcess(android.os.Process.myPid())
    }
}
