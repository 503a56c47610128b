/*
 * Holds the string keys used for saved settings: the last login user's name, password and id, the
 * server environment and its change flag, and the records for agreement checks, permission notices
 * and policy versions.
 */
package com.quatenex.framelibrary.common

/**
 * 配置常量类
 */
object PreferenceConstants {
    val LAST_LOGIN_USER_USERNAME: String = "last.login.user.username"// 上一次登录用户名
    val LAST_LOGIN_USER_PASSWORD: String = "last.login.user.password"// 上一次登录用户密码
    val LAST_LOGIN_USER_ID: String = "last.login.user.id"// 上一次登录用户id
    val LAST_SERVER_ENVIRONMENT: String = "lastServerEnvironment"// 上一次服务器环境
    val CHANGE_SERVER_ENVIRONMENT: String = "changeServerEnvironment"// 修改服务器地址
    val LAST_USER_AGREEMENT_CHECK: String = "last.user.agreement.check"// 隐私政策检查更新
    val LAST_USER_PERMISSION_NOTIFY: String = "last.user.permission.notify"// 权限申请提示
    val LAST_USER_PRIVACY_VERSIONS: String = "last.user.privacy.versions"// 隐私政策更新版本记录
    val LAST_USER_USER_VERSIONS: String = "last.user.user.versions"// 服务协议更新版本记录
}
