package com.coloros.translate.engine.info

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

/**
 * One translation answered by the translate service: the source text and its translations (the
 * first one is the one shown).
 */
@SuppressLint("ParcelCreator")
data class TranslateResult(var query: String, var translationList: List<String>) : Parcelable {

    /**
     * Reads fields in the order writeToParcel writes them. A null string reads back as empty and a
     * missing list as an empty one.
     */
    constructor(parcel: Parcel) : this(
        query = parcel.readString() ?: "",
        translationList = parcel.createStringArrayList() ?: emptyList()
    )

    companion object CREATOR : Parcelable.Creator<TranslateResult> {
        override fun createFromParcel(parcel: Parcel): TranslateResult = TranslateResult(parcel)

        override fun newArray(size: Int): Array<TranslateResult?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(query)
        dest.writeStringList(translationList)
    }
}
