/*
 * Copies a bundled asset file into a folder on external storage, and appends text lines to files.
 * copyAssetsToSD runs copyAssetsToDst on a new thread and hands its Boolean result to the callback
 * on the main thread. copyAssetsToDst writes to a temporary ".part" file and then renames it, so a
 * file under the final name is treated as complete. writeTxtToFile first runs makeFilePath, which
 * calls makeRootDirectory, and then appends.
 */
package com.quatenex.networkchecker.utils

import android.os.Environment
import com.quatenex.networkchecker.NetworkCheckerApplication
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile

object FileUtils {
    var fileSrcPath: String = "bench_networkchecker.jpg"
        private set

    /**
     * The callback runs once, on the main thread, with the copy result. Exceptions are caught
     * inside copyAssetsToDst and arrive here as false.
     */
    fun copyAssetsToSD(srcPath: String,call: (Boolean) -> Unit) {
        Observable
                .create(ObservableOnSubscribe<Boolean> { e ->
                    e.onNext(copyAssetsToDst(srcPath))
                    e.onComplete()
                }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Boolean> {
                    override fun onSubscribe(d: Disposable) {
                        // not necessary
                    }

                    override fun onNext(t: Boolean) {

                       call(t)
                    }

                    override fun onError(e: Throwable) {
                        // not necessary

                    }

                    override fun onComplete() {
                    }
                })
    }

    fun copyAssetsToDst(srcPath: String): Boolean {
        var b: Boolean
        try {
            // The target folder is the external storage root plus APK_DIR. checkFolder is called
            // only when that folder is missing.
            val file = File(Environment.getExternalStorageDirectory().toString() +
                    com.quatenex.framelibrary.utils.FileUtils.APK_DIR)
            if (!file.exists()) {
                com.quatenex.framelibrary.utils.FileUtils.checkFolder()
            }
            val filePath = Environment.getExternalStorageDirectory().toString() + com.quatenex.framelibrary.utils.FileUtils.APK_DIR + File.separator + srcPath
            // An existing file counts as already copied: the copy is written beside it and only
            // takes its name once complete.
            if (File(filePath).exists()) return true
            val inputStream = NetworkCheckerApplication.context?.assets?.open(srcPath)
            val fos = FileOutputStream(File("$filePath.part"))
            var len: Int
            val buffer = ByteArray(1024)
            // Bytes go into "<name>.part" in chunks of up to 1024. read returns -1 at the end of
            // the stream, which ends the loop.
            while (true) {
                len = inputStream?.read(buffer)?:-1
                if (len == -1) {
                    break
                }
                fos.write(buffer, 0, len)
            }
            fos.flush()
            fos.close()
            if (inputStream != null) {
                inputStream.close()
            }
            // The result is whether the rename succeeded. Any exception along the way, such as an
            // asset that cannot be opened, gives false.
            b = File("$filePath.part").renameTo(File(filePath))
        } catch (e: Exception) {
            b = false
            e.printStackTrace()
        }

        return b
    }

    /**
     * Appends strcontent plus CRLF to filePath + fileName. The two are joined as they are, so
     * filePath needs a trailing separator. Errors are printed, not thrown.
     */
    fun writeTxtToFile(strcontent: String, filePath: String, fileName: String) {
        makeFilePath(filePath, fileName)
        val strFilePath = filePath + fileName
        val strContent = strcontent + "\r\n"
        try {
            val file = File(strFilePath)
            if (!file.exists()) {
                file.parentFile.mkdirs()
                file.createNewFile()
            }
            // Mode "rwd" writes content to the device synchronously. Seeking to the current length
            // makes each call append rather than overwrite, and use closes the file.
            RandomAccessFile(file, "rwd").use { raf ->
                raf.seek(file.length())
                raf.write(strContent.toByteArray())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun makeFilePath(filePath: String, fileName: String): File? {
        var file: File? = null
        makeRootDirectory(filePath)
        try {
            file = File(filePath + fileName)
            if (!file.exists()) {
                file.createNewFile()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return file
    }

    /**
     * mkdir creates only the last directory level. If parents are missing, createNewFile in
     * makeFilePath throws and is caught, and the mkdirs in writeTxtToFile then creates the full
     * path.
     */
    private fun makeRootDirectory(filePath: String) {
        var file: File? = null
        try {
            file = File(filePath)
            if (!file.exists()) {
                file.mkdir()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
