/*
 * Carries a formula conversion result, made of request id, code, text and OCR type, across Parcel
 * boundaries.
 */
package com.oplus.docscanner.host.cloud.formula

import android.os.Parcel
import android.os.Parcelable

class FormulaConverResult(
    var reqID: String? = "",
    var code: Int = -1,
    var text: String? = "",
    var ocrType: Int = 0
) : Parcelable {

    /**
     * Starts from the defaults and then overwrites each field; readString can restore null for
     * either string.
     */
    constructor(parcel: Parcel) : this() {
        reqID = parcel.readString()
        code = parcel.readInt()
        text = parcel.readString()
        ocrType = parcel.readInt()
    }

    override fun describeContents(): Int = 0

    /**
     * ocrType is not included in this text.
     */
    override fun toString(): String = "FormulaConverResult(req_id=$reqID code=$code text=$text)"

    /**
     * The write order must match the Parcel constructor exactly: string, int, string, int.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(reqID)
        dest.writeInt(code)
        dest.writeString(text)
        dest.writeInt(ocrType)
    }

    companion object CREATOR : Parcelable.Creator<FormulaConverResult> {
        override fun createFromParcel(parcel: Parcel): FormulaConverResult {
            return FormulaConverResult(parcel)
        }

        override fun newArray(size: Int): Array<FormulaConverResult?> {
            return arrayOfNulls(size)
        }
    }
}
