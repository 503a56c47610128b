/*
 * Serializable DNS check result: a status code plus PingInfo and RealmNameInfo lists, both empty
 * by default.
 */
package com.quatenex.networkchecker.entity

import java.io.Serializable

class CheckDnsInfo : Serializable {
    var status: Int = 0
    var pingList: ArrayList<PingInfo> = ArrayList()
    var realmList: ArrayList<RealmNameInfo> = ArrayList()
}
