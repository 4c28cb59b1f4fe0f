/*
 * Carries a request ID, a status code, a text string and an OCR type between Android components as
 * a Parcelable. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, so adding or reordering a field means changing both together.
 */
package com.oplus.scanner.common.base.datas

import android.os.Parcel
import android.os.Parcelable

class FormulaConverResult() : Parcelable {
    var reqID: String? = ""
    /**
     * Stays -1 unless it is assigned or read from a parcel.
     */
    var code: Int = -1
    var text: String? = ""
    var ocrType = 0

    constructor(parcel: Parcel) : this() {
        reqID = parcel.readString()
        code = parcel.readInt()
        text = parcel.readString()
        ocrType = parcel.readInt()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        // ocrType is left out of this string.
        return "FormulaConverResult(req_id=$reqID code=$code text=$text)"
    }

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
