package com.quatenex.networkchecker.entity

import java.io.Serializable

/**
 * status is the exit status of ping (0 when the host answered) and info its output; both stay
 * null until the ping has run.
 */
class PingInfo(var url: String) : Serializable {
    var status: Int? = null
    var info: String? = null
}
