/*
 * Declares the server endpoints as a Retrofit service interface, where each method posts to a path
 * relative to the client's base URL. All methods except getParameter2 return RxJava Observables,
 * which emit the raw or wrapped response body once subscribed.
 */
package com.quatenex.networkchecker.common

import com.quatenex.framelibrary.net.BaseResponse
import com.quatenex.networkchecker.entity.ProtocolVersionEntity
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ApiUrl {

    @FormUrlEncoded
    @POST("ws/app/padNoMacLogin")
    fun loadUser(@Field("userName") username: String, @Field("auth") auth: String):
            Observable<ResponseBody>


    /**
     * Sends the fields as a form-encoded body; checkedTime is a Long, so it goes out as its
     * decimal text.
     */
    @FormUrlEncoded
    @POST("ws/app/addnetworkCheck")
    fun addnetworkCheck(@Field("userName") username: String, @Field("padModel") padModel: String,
                        @Field("padSystem") padSystem: String, @Field("checkedTime") checkedTime: Long,
                        @Field("url") url: String):
            Observable<ResponseBody>


    //获取参数
    @POST("ws/common/uploadController/getParams")
    fun getParameter(): Observable<ResponseBody>

    //获取参数
    @POST("ws/common/uploadController/getParams")
    fun getParameter2(): Call<ResponseBody>

    @POST("ws/newTeacher/personal/checkProtocol")
    fun checkProtocol(): Observable<BaseResponse<ProtocolVersionEntity>>
}
