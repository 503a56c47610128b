/*
 * Serializable file-transfer check result holding download and upload URLs, their statuses, and a
 * list of speed strings.
 */
package com.quatenex.networkchecker.entity

import java.io.Serializable

class CheckFileInfo : Serializable {
    var downloadUrl: String? = null
    var uploadUrl: String? = null
    var uploadStatus: Int? = null
    var downldStatus: Int? = null
    var speed = ArrayList<String>()
}
