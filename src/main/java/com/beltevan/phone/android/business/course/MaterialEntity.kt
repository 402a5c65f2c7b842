/*
 * A course material with a title, url and show_size that can be passed as either Serializable or
 * Parcelable.
 */
package com.beltevan.phone.android.business.course

import android.os.Parcel
import android.os.Parcelable

import java.io.Serializable

data class MaterialEntity(val title: String, val url: String, val show_size: String) : Serializable, Parcelable {
    /**
     * Reads the three strings in the order writeToParcel writes them; a null string throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    /**
     * Write order must match the reading constructor, or fields come back swapped.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(url)
        parcel.writeString(show_size)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android uses CREATOR to rebuild instances and arrays from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<MaterialEntity> {
        override fun createFromParcel(parcel: Parcel): MaterialEntity {
            return MaterialEntity(parcel)
        }

        override fun newArray(size: Int): Array<MaterialEntity?> {
            return arrayOfNulls(size)
        }
    }


}
