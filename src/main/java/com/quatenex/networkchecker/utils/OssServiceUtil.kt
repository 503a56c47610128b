/*
 * Uploads local files to an object-storage bucket through one shared client. init starts an
 * asynchronous credential request whose fields are copied into the OSSEntity singleton. Without
 * waiting for that request, it builds the OSS client with OSSAuthCredentialsProvider and fixed
 * timeout, concurrency and retry limits. upload derives an object key from the given name and file
 * path, then reports either the key or a wrapped error through the Echo listeners. init has to run
 * before upload.
 */
package com.quatenex.networkchecker.utils

import android.content.Context
import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.quatenex.framelibrary.net.MyObserver
import com.quatenex.framelibrary.net.RxHelper
import com.quatenex.networkchecker.NetworkCheckerApplication
import com.quatenex.networkchecker.oss.Echo
import com.quatenex.networkchecker.oss.OSSAuthCredentialsProvider
import com.quatenex.networkchecker.oss.OSSEntity
import okhttp3.ResponseBody
import java.util.UUID

class OssServiceUtil private constructor() {
    private var credentialProvider: OSSCredentialProvider? = null
    /**
     * Stays null until init runs. upload reaches it through a safe call, so an upload before init
     * sends nothing and invokes no listener.
     */
    private var oss: OSS? = null
    private var conf: ClientConfiguration? = null
    private val OSS_END_POINT = "https://oss-cn-shanghai.aliyuncs.com"
    private var bucketName = "schoolapp"

    companion object {
        @Volatile
        private var ossUtils: OssServiceUtil? = null

        //获取实例
        val instance: OssServiceUtil?
            get() {
                // Double-checked locking. The unlocked check skips the monitor once the instance
                // exists. The second check inside the lock stops two threads that both saw null
                // from creating two instances. @Volatile makes the assigned reference visible to
                // other threads.
                if (ossUtils == null) {
                    synchronized(OssServiceUtil::class.java) {
                        if (ossUtils == null) {
                            ossUtils = OssServiceUtil()
                        }
                    }
                }
                return ossUtils
            }
    }


    /**
     * Calling init again sends the credential request again and replaces the configuration and the
     * client.
     */
    fun init(context: Context) {
        // 在移动端建议使用STS方式初始化OSSClient。
        RetrofitUtils.getApiUrl()?.getParameter()?.compose(RxHelper.observableIO2Main())
            ?.subscribe(object : MyObserver<ResponseBody>(NetworkCheckerApplication.context) {
                // Runs when the credential request completes successfully. This can happen after
                // the client below has already been built, because subscribe does not block init.
                override fun onSuccess(obj: JSONObject) {
                    val ossEntity: OSSEntity? = OSSEntity.getInstance()
                    ossEntity?.ak = obj.getString("AccessKeyId")
                    ossEntity?.sk = obj.getString("AccessKeySecret")
                    ossEntity?.token = obj.getString("SecurityToken")
                    ossEntity?.expiration = obj.getString("Expiration")
                }


            })
        credentialProvider = OSSAuthCredentialsProvider()
        conf = ClientConfiguration()
        conf?.connectionTimeout = 15 * 1000 // 连接超时15秒
        // 15 * 10000 ms is 150000 ms, so the socket timeout is ten times the 15000 ms connect
        // timeout.
        conf?.socketTimeout = 15 * 10000 // socket超时150秒
        conf?.maxConcurrentRequest = 5 // 最大并发请求数5个
        conf?.maxErrorRetry = 2 // 失败后最大重试次数2次

        oss = OSSClient(context, OSS_END_POINT, credentialProvider, conf)


    }

    /**
     * 上传
     */
    fun upload(
            name: String,
            filePath: String,
            progressCallback: OSSProgressCallback<PutObjectRequest>,
            listener: Echo.Listener<String>,
            exceptionListener: Echo.ExceptionListener
    ) {
        // The suffix is the text after the last dot anywhere in the path, directory names
        // included. dropLastWhile discards the empty piece that a trailing dot leaves. For
        // "/sdcard/log.txt" the parts are ["/sdcard/log", "txt"], giving ".txt". For
        // "/sdcard/log." only ["/sdcard/log"] remains, so suffix stays "".
        val pathParts = filePath.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var suffix = ""
        if (pathParts.size > 1) {
            suffix = "." + pathParts[pathParts.size - 1];
        }
        // 构造上传请求。
        val put = PutObjectRequest(
                bucketName, name + if (".zip" != suffix) ("/" + UUID.randomUUID()
                .toString() + suffix) else "", filePath
        )
        put.setProgressCallback(progressCallback)

        oss?.asyncPutObject(
                put,
                object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                    override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                        Log.d("PutObject", "UploadSuccess")
                        // Hands the caller the key built above, which is the only way to find the
                        // stored object afterwards.
                        listener.onEcho(request.objectKey)
                    }

                    override fun onFailure(
                            request: PutObjectRequest,
                            clientException: ClientException?,
                            serviceException: ServiceException?
                    ) {
                        // 请求异常。
                        var message = ""
                        if (clientException != null) {
                            // 本地异常如网络异常等。
                            clientException.printStackTrace()
                            message = "本地异常" + clientException.toString()
                        }
                        if (serviceException != null) {
                            // 服务异常。
                            Log.e("ErrorCode", serviceException.errorCode)
                            Log.e("RequestId", serviceException.requestId)
                            Log.e("HostId", serviceException.hostId)
                            Log.e("RawMessage", serviceException.rawMessage)
                            message = "服务异常" + serviceException.toString()
                        }
                        // When both exceptions are present, the service message replaces the
                        // client one. When neither is present, the listener receives an Exception
                        // with an empty message.
                        exceptionListener.onExceptionEcho(Exception(message))
                    }
                })
    }


}
