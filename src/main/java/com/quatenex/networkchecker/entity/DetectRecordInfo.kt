/*
 * LitePal-persisted record of a detection input, with its type and timestamp. Companion queries
 * return recent records of one type or look up one record by its input.
 */
package com.quatenex.networkchecker.entity

import com.google.gson.annotations.SerializedName
import org.litepal.crud.DataSupport

class DetectRecordInfo : DataSupport() {
    var inputContent: String? = null
    var type: Int? = null
    var time: Long? = null
    @SerializedName("id")
    var id = 0L
        private set

    companion object {
        /**
         * Filters by type, sorts by time newest first and caps the result at ten rows; the list is
         * empty if nothing matches.
         */
        fun getDetectRecordListByType(type: Int): List<DetectRecordInfo> {
            return DataSupport
                .where("type = ?",type.toString())
                .order("time desc")
                .limit(10)
                .find(DetectRecordInfo::class.java)
        }

        /**
         * Returns the first row matching both the input text and the type, or null when none
         * exists.
         */
        fun getDetectRecordByInputContent(inputContent: String,type: Int): DetectRecordInfo? {
            return DataSupport
                .where("inputContent = ? and type = ?", inputContent,type.toString())
                .findFirst(DetectRecordInfo::class.java)
        }
    }
}
