/*
 * Serializable holder for port and ATS check results, each with its URL and integer status.
 */
package com.quatenex.networkchecker.entity

import java.io.Serializable

class AppServiceInfo : Serializable {
    var port: String? = null
    var portStatus: Int? = null
    var atsInfo: String? = null
    var atsStatus: Int? = null
    var atsUrl: String? = null
    var portUrl: String? = null
}
