/*
 * Holds a text result with an index, a slice type and an extras Bundle, and makes it Parcelable:
 * writeToParcel flattens the four fields and the CREATOR companion rebuilds an instance through
 * the Parcel constructor.
 */
package com.coloros.translate.engine.info

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class AsrResult(var voiceResult: String, var index: Int,var sliceType:Int, var extras: Bundle = Bundle()) :
    Parcelable {

    /**
     * Reads fields in the order writeToParcel writes them; a null string becomes empty and a null
     * bundle becomes a new Bundle.
     */
    constructor(parcel: Parcel) : this(
        voiceResult = parcel.readString() ?: "",
        index = parcel.readInt(),
        sliceType = parcel.readInt(),
        extras = parcel.readBundle() ?: Bundle()
    )

    companion object CREATOR : Parcelable.Creator<AsrResult> {
        override fun createFromParcel(parcel: Parcel): AsrResult {
            return AsrResult(parcel)
        }

        override fun newArray(size: Int): Array<AsrResult?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(voiceResult)
        dest.writeInt(index)
        dest.writeInt(sliceType)
        dest.writeBundle(extras)
    }
}
