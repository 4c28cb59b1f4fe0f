/*
 * Parcelable carrier for the outcome of processParser, an error code plus a nullable scanOnce
 * flag, passed to the client's IParserResultCallback.
 */
package com.oplus.scanengine.server

import android.os.Parcel
import android.os.Parcelable

class ParserResultWrap() : Parcelable {
    var errorCode: Int? = null
    var scanOnce: Boolean? = false
    constructor(errorCode: Int, scanOnce: Boolean? = false) : this() {
        this.errorCode = errorCode
        this.scanOnce = scanOnce
    }
    constructor(parcel: Parcel) : this() {
        errorCode = parcel.readInt()
        scanOnce = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    }
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Written as errorCode then scanOnce and read back in that order; errorCode must be set
        // first, since the no-arg constructor leaves it null. writeValue lets a null scanOnce
        // arrive as null.
        parcel.writeInt(errorCode!!)
        parcel.writeValue(scanOnce)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun readFromParcel(parcel: Parcel) {
        errorCode = parcel.readInt()
        scanOnce = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    }

    companion object CREATOR : Parcelable.Creator<ParserResultWrap> {
        override fun createFromParcel(parcel: Parcel): ParserResultWrap {
            return ParserResultWrap(parcel)
        }

        override fun newArray(size: Int): Array<ParserResultWrap?> {
            return arrayOfNulls(size)
        }
    }

}
