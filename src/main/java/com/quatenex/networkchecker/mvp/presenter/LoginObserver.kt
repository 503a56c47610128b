/*
 * Handles the login response. On success it builds the current LoginUser and saves the user id and
 * credentials for the next login, then tells the view. On failure it tells the view and clears
 * those values.
 */
package com.quatenex.networkchecker.mvp.presenter

import android.content.Context

import com.alibaba.fastjson.JSONObject
import com.google.gson.Gson
import com.quatenex.framelibrary.net.MyObserver
import com.quatenex.networkchecker.common.BaseApplicationConfig
import com.quatenex.networkchecker.entity.LoginUser
import com.quatenex.networkchecker.mvp.contract.LoginContract

import okhttp3.ResponseBody

class LoginObserver(private val view: LoginContract.View, context: Context,private val username:String,private val password:String) : MyObserver<ResponseBody>(context) {

    override fun onSuccess(obj: JSONObject) {
        //保存用户信息到本地
        var schoolid = obj.getString("schoolId")
        // InfoMap is turned back into a string and parsed by Gson; schoolId sits at the top level
        // of the response, so it is copied in afterwards.
        var loginUserInfo = Gson().fromJson(obj.getJSONObject("InfoMap").toString(), LoginUser::class.java)
        loginUserInfo.schoolId = schoolid

        LoginUser.user = loginUserInfo
        LoginUser.user?.addLoginUser()

        val loginUserId = loginUserInfo.loginUserId

        // The stored user id is updated only when the parsed id is non-null, while username and
        // password are always saved.
        loginUserId?.apply {
            BaseApplicationConfig.setLastLoginUserId(this)
        }
        BaseApplicationConfig.setLastLoginUsername(username)
        BaseApplicationConfig.setLastLoginPassword(password)
        view.loginSuccess()
    }

    override fun onFailure(e: Throwable?, errorMsg: String) {
        super.onFailure(e, errorMsg)
        view.loginFailure()
        //清空上次的用户名密码
        BaseApplicationConfig.deleteLastLoginUsername()
        BaseApplicationConfig.deleteLastLoginPassword()
        BaseApplicationConfig.deleteLastLoginUserId()
        LoginUser.user = null
    }
}
