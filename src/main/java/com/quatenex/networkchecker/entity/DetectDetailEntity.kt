/*
 * Mutable data class pairing a title with its content text.
 */
package com.quatenex.networkchecker.entity

data class DetectDetailEntity(var title: String, var content: String)
