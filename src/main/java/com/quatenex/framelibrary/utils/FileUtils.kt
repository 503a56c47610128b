package com.quatenex.framelibrary.utils

import android.os.Environment
import java.io.File

/**
 * 文件工具类，目录均在外部存储根目录下
 */
object FileUtils {
    val APK_DIR = "/networkchecker/apk"// 下载文件目录
    val DETECT_DIR = "/networkchecker/detect"// 检测报告目录

    /**
     * 检查文件夹，不存在则创建
     */
    fun checkFolder() {
        val root = Environment.getExternalStorageDirectory().toString()
        for (dir in arrayOf(APK_DIR, DETECT_DIR)) {
            val file = File(root + dir)
            if (!file.exists()) {
                file.mkdirs()
            }
        }
    }

    /**
     * 删除文件，或删除文件夹及其内容
     */
    fun deleteDirOrFile(path: String) {
        val file = File(path)
        if (file.exists()) {
            file.deleteRecursively()
        }
    }
}
