package com.quatenex.framelibrary.utils

import android.util.Log
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 日志工具类
 */
object LogUtils {
    private const val TAG = "LogUtils"// 默认标签
    private val LINE_SEPARATOR = System.getProperty("line.separator") ?: "\n"

    fun e(msg: String) {
        Log.e(TAG, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun i(msg: String) {
        Log.i(TAG, msg)
    }

    /**
     * 格式化打印json，非json内容原样打印
     */
    fun printJson(tag: String, msg: String, headString: String) {
        val text = msg.trim()
        var message: String = try {
            when {
                text.startsWith("{") -> JSONObject(text).toString(4)
                text.startsWith("[") -> JSONArray(text).toString(4)
                else -> msg
            }
        } catch (e: JSONException) {
            msg
        }
        message = headString + LINE_SEPARATOR + message
        Log.d(tag, "╔═══════════════════════════════════════════════════════════════════════════════════════")
        for (line in message.split(LINE_SEPARATOR)) {
            Log.d(tag, "║ $line")
        }
        Log.d(tag, "╚═══════════════════════════════════════════════════════════════════════════════════════")
    }
}
