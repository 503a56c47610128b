package com.quatenex.framelibrary.net

/**
 * 接口返回数据基类，由Gson解析
 */
class BaseResponse<T> {
    var code: String? = null// 返回码
    var message: String? = null// 返回信息
    var data: T? = null// 返回数据
}
