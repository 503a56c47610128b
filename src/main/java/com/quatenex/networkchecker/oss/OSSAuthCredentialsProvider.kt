package com.quatenex.networkchecker.oss

import com.alibaba.fastjson.JSONObject
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.quatenex.framelibrary.net.MyObserver
import com.quatenex.framelibrary.net.RxHelper
import com.quatenex.networkchecker.NetworkCheckerApplication
import com.quatenex.networkchecker.utils.RetrofitUtils
import okhttp3.ResponseBody

/**
 * Requests fresh STS credentials in the background and returns the ones currently cached in OSSEntity.
 */
class OSSAuthCredentialsProvider : OSSFederationCredentialProvider() {

    /**
     * The request below runs asynchronously, so this call returns the credentials already cached
     * in OSSEntity, which may be null on the first call. Fresh values are only returned by a later
     * call.
     */
    override fun getFederationToken(): OSSFederationToken {
        RetrofitUtils.getApiUrl()?.getParameter()?.compose(RxHelper.observableIO2Main<ResponseBody>())?.subscribe(object : MyObserver<ResponseBody>(NetworkCheckerApplication.context){
            // observableIO2Main delivers this on the main thread, after the token has already been
            // returned.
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
