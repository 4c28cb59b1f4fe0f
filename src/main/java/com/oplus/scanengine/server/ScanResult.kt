/*
 * Parcelable holding one decoded code: its text, an integer type and a Rect, all nullable so an
 * empty instance can be filled by readFromParcel.
 */
package com.oplus.scanengine.server

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable

class ScanResult() : Parcelable {
    var text: String?  = null
    var type: Int?  = null
    var rect: Rect? = null

    constructor(text: String, type: Int, rect: Rect) : this() {
        this.text = text
        this.rect = rect
        this.type = type
    }

    constructor(parcel: Parcel) : this() {
        text = parcel.readString()
        type = parcel.readValue(Int::class.java.classLoader) as? Int
        rect = parcel.readValue(Rect::class.java.classLoader) as? Rect
    }

    /**
     * The order is text, type, rect, and both the Parcel constructor and readFromParcel must match
     * it. writeValue tags each value so nulls survive; rect, being Parcelable, is written with its
     * class name and read with the Rect class loader.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeValue(type)
        parcel.writeValue(rect)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fills an existing instance in the same order as the Parcel constructor.
     */
    fun readFromParcel(dest: Parcel) {
        text = dest.readString()
        type = dest.readValue(Int::class.java.classLoader) as? Int
        rect = dest.readValue(Rect::class.java.classLoader) as? Rect
    }

    companion object CREATOR : Parcelable.Creator<ScanResult> {
        override fun createFromParcel(parcel: Parcel): ScanResult {
            return ScanResult(parcel)
        }

        override fun newArray(size: Int): Array<ScanResult?> {
            return arrayOfNulls(size)
        }
    }

}
