package com.quatenex.framelibrary.sharepreference.helper

/**
 * 配置项的数据类型
 */
enum class Types {
    STRING, INTEGER, BOOLEAN
}
