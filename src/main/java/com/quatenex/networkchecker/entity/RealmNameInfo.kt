/*
 * A serializable pair of a realm name and its analyzeInfo text, both mutable and non-null.
 */
package com.quatenex.networkchecker.entity

import java.io.Serializable

class RealmNameInfo(var realmName: String, var analyzeInfo :String) : Serializable
