package com.quatenex.framelibrary.common

/**
 * 常量类
 */
object Constants {
    val SUCCESS_CODE = "10000"// 成功返回码
    val HTTP_CODE_20101 = "20101"// 用户不存在
    val HTTP_CODE_20102 = "20102"// 暂时只支持小初高学校的老师与学生用户登录
}
