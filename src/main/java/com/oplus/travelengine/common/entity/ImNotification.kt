/*
 * Holds a package name and an optional list of address regex strings, and flattens both into a
 * Parcel. createFromParcel must read the string and then the list, in the same order writeToParcel
 * writes them.
 */
package com.oplus.travelengine.common.entity

import android.os.Parcel
import android.os.Parcelable

data class ImNotification(val packageName: String = "", val addressRegexList: List<String>? = null) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.packageName)
        dest.writeStringList(this.addressRegexList)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ImNotification> {
        override fun createFromParcel(source: Parcel): ImNotification {
            return ImNotification(source.readString()!!, source.createStringArrayList())
        }

        override fun newArray(size: Int): Array<ImNotification?> {
            return arrayOfNulls(size)
        }
    }
}
