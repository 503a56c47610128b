/*
 * Parcelable pair of an integer type and status, so instances can be put into Intents or Bundles.
 * writeToParcel writes type and then status, and CREATOR rebuilds an instance through the Parcel
 * constructor.
 */
package com.quatenex.networkchecker.entity

import android.os.Parcel
import android.os.Parcelable

data class DetectEntity(var type: Int, var status: Int) : Parcelable {
    /**
     * Reads must follow the write order, type then status, or the two values swap.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeInt(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DetectEntity> {
        override fun createFromParcel(parcel: Parcel): DetectEntity {
            return DetectEntity(parcel)
        }

        override fun newArray(size: Int): Array<DetectEntity?> {
            return arrayOfNulls(size)
        }
    }
}
