package com.quatenex.networkchecker.oss

import com.alibaba.fastjson.JSONObject
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.quatenex.framelibrary.net.MyObserver
import com.quatenex.networkchecker.NetworkCheckerApplication
import com.quatenex.networkchecker.utils.RetrofitUtils
import okhttp3.ResponseBody

/**
 * Requests fresh STS credentials, waits for them, and returns them as cached in OSSEntity.
 */
class OSSAuthCredentialsProvider : OSSFederationCredentialProvider() {

    /**
     * The storage client calls this off the main thread whenever it has no valid token. The request
     * below runs on the calling thread, so the token returned holds the values it fetched.
     */
    override fun getFederationToken(): OSSFederationToken {
        RetrofitUtils.getApiUrl()?.getParameter()?.blockingSubscribe(object : MyObserver<ResponseBody>(NetworkCheckerApplication.context){
            // Delivered on this thread before the token below is built.
            override fun onSuccess(obj: JSONObject) {
                OSSEntity.getInstance()?.ak = obj.getString("AccessKeyId")
                OSSEntity.getInstance()?.sk= obj.getString("AccessKeySecret")
                OSSEntity.getInstance()?.token = obj.getString("SecurityToken")
                OSSEntity.getInstance()?.expiration = obj.getString("Expiration")
            }
        })
        return OSSFederationToken(OSSEntity.getInstance()?.ak,OSSEntity.getInstance()?.sk,OSSEntity.getInstance()?.token,OSSEntity.getInstance()?.expiration)
    }
}
