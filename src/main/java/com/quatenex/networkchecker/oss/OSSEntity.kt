package com.quatenex.networkchecker.oss

/**
 * The STS credentials last fetched from the server, shared by OssServiceUtil and
 * OSSAuthCredentialsProvider.
 */
class OSSEntity private constructor() {
    var ak: String? = null
    var sk: String? = null
    var token: String? = null
    var expiration: String? = null

    companion object {
        @Volatile
        private var ossEntity: OSSEntity? = null

        //获取实例
        fun getInstance(): OSSEntity? {
            if (ossEntity == null) {
                synchronized(OSSEntity::class.java) {
                    if (ossEntity == null) {
                        ossEntity = OSSEntity()
                    }
                }
            }
            return ossEntity
        }
    }
}
