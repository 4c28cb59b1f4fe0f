/*
 * Parcelable returned by processData to the client: an error code and two lists of ScanResult,
 * codeList and codeNonList, carried through the parcel as typed lists.
 */
package com.oplus.scanengine.server

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

class ScanResultWrap() : Parcelable {
    var errorCode: Int? = null
    /**
     * Either list may be null, and null is kept apart from empty across the parcel.
     */
    var codeList: ArrayList<ScanResult>? = null
    var codeNonList: ArrayList<ScanResult>? = null

    constructor(errorCode: Int, codeList: ArrayList<ScanResult>?, codeNonList: ArrayList<ScanResult>?) : this() {
        this.errorCode = errorCode
        this.codeList = codeList
        this.codeNonList = codeNonList
    }

    constructor(parcel: Parcel) : this() {
        errorCode = parcel.readValue(Int::class.java.classLoader) as? Int
        codeList = parcel.createTypedArrayList(ScanResult)
        codeNonList = parcel.createTypedArrayList(ScanResult)
    }

    /**
     * The order is errorCode, codeList, codeNonList. writeTypedList writes a null list as length
     * -1, which createTypedArrayList reads back as null. Each element goes through
     * ScanResult.writeToParcel and comes back through the CREATOR reached by the name ScanResult.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(errorCode)
        parcel.writeTypedList(codeList)
        parcel.writeTypedList(codeNonList)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun readFromParcel(parcel: Parcel) {
        errorCode = parcel.readValue(Int::class.java.classLoader) as? Int
        codeList = parcel.createTypedArrayList(ScanResult)
        codeNonList = parcel.createTypedArrayList(ScanResult)
    }

    companion object CREATOR : Parcelable.Creator<ScanResultWrap> {
        override fun createFromParcel(parcel: Parcel): ScanResultWrap {
            return ScanResultWrap(parcel)
        }
        override fun newArray(size: Int): Array<ScanResultWrap?> {
            return arrayOfNulls(size)
        }
    }
}
