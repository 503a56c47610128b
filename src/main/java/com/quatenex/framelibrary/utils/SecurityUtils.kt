package com.quatenex.framelibrary.utils

import java.security.MessageDigest

/**
 * 加密工具类
 */
object SecurityUtils {
    /**
     * MD5加密，返回32位小写十六进制字符串
     */
    fun encodeByMD5(s: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.UTF_8))
        val sb = StringBuilder()
        for (b in digest) {
            sb.append(String.format("%02x", b.toInt() and 0xff))
        }
        return sb.toString()
    }
}
