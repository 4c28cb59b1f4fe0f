package com.coloros.translate.engine.info

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

/**
 * One translation answered by the translate service: the source text and its translations (the
 * first one is the one shown); in smooth mode [rawText] holds the whole answer, and [to] is the
 * target language code.
 */
@SuppressLint("ParcelCreator")
data class TranslateResult @JvmOverloads constructor(
    var query: String,
    var translationList: List<String>,
    var rawText: String = "",
    var to: String = ""
) : Parcelable {

    /**
     * Reads fields in the order writeToParcel writes them. A null string reads back as empty and a
     * missing list as an empty one.
     */
    constructor(parcel: Parcel) : this(
        query = parcel.readString() ?: "",
        translationList = parcel.createStringArrayList() ?: emptyList(),
        rawText = parcel.readString() ?: "",
        to = parcel.readString() ?: ""
    )

    companion object CREATOR : Parcelable.Creator<TranslateResult> {
        override fun createFromParcel(parcel: Parcel): TranslateResult = TranslateResult(parcel)

        override fun newArray(size: Int): Array<TranslateResult?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(query)
        dest.writeStringList(translationList)
        dest.writeString(rawText)
        dest.writeString(to)
    }
}
