package com.quatenex.networkchecker.entity

/**
 * type: 0 network status, 1 router/DNS, 2 app services, 3 file upload/download.
 * content holds the result object of that type, which PadDetectSelectAdapter casts back by type.
 */
class DetectStatusEntity {
    var type: Int = 0
    var status: Int = 0
    var isShow: Boolean = false
    var content: Any? = null
        private set

    fun setContent(info: NetInfo?) {
        content = info
    }

    fun setContent(info: CheckDnsInfo?) {
        content = info
    }

    fun setContent(info: AppServiceInfo?) {
        content = info
    }

    fun setContent(info: CheckFileInfo?) {
        content = info
    }
}
