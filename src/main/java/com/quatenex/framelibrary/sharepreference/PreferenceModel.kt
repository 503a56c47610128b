package com.quatenex.framelibrary.sharepreference

import android.content.Context
import android.content.SharedPreferences
import com.quatenex.framelibrary.sharepreference.helper.Types

/**
 * SharedPreferences配置存取
 */
class PreferenceModel private constructor(private val appContext: Context) {
    private val preferences: SharedPreferences =
            appContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)

    /**
     * 按类型读取配置，未保存时返回默认值
     */
    fun getSystemProperties(key: String, defaultValue: Any, type: Types): Any? {
        return when (type) {
            Types.STRING -> preferences.getString(key, defaultValue as String)
            Types.INTEGER -> preferences.getInt(key, defaultValue as Int)
            Types.BOOLEAN -> preferences.getBoolean(key, defaultValue as Boolean)
        }
    }

    /**
     * 按类型保存配置
     */
    fun saveSystemProperties(key: String, value: Any, type: Types) {
        val editor = preferences.edit()
        when (type) {
            Types.STRING -> editor.putString(key, value as String)
            Types.INTEGER -> editor.putInt(key, value as Int)
            Types.BOOLEAN -> editor.putBoolean(key, value as Boolean)
        }
        editor.apply()
    }

    fun removeSystemProperties(key: String) {
        preferences.edit().remove(key).apply()
    }

    fun putInt(key: String, value: Int) {
        saveSystemProperties(key, value, Types.INTEGER)
    }

    fun putBoolean(key: String, value: Boolean) {
        saveSystemProperties(key, value, Types.BOOLEAN)
    }

    companion object {
        private const val PREFERENCE_NAME = "system_properties"// 配置文件名
        private var sInstance: PreferenceModel? = null

        /**
         * 单例，应用Context变化时重新创建
         */
        @Synchronized
        fun instance(context: Context): PreferenceModel? {
            val appContext = context.applicationContext ?: context
            if (sInstance == null || sInstance!!.appContext !== appContext) {
                sInstance = PreferenceModel(appContext)
            }
            return sInstance
        }
    }
}
