/*
 * Wraps an optional list of ImNotification objects for Parcel transfer. A leading 0 marks a null
 * list, so null comes back as null rather than as an empty list.
 */
package com.oplus.travelengine.common.entity

import android.os.Parcel
import android.os.Parcelable

data class ImNotificationConfig(
    var imNotificationList: List<ImNotification>? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val list: List<ImNotification> = imNotificationList ?: run {
            dest.writeInt(0)
            return
        }

        // After the flag come the count and then each item's own fields. For example, two items
        // give 1, 2, then two package-name/list pairs, and createFromParcel reads them back in
        // that order.
        dest.writeInt(1)
        dest.writeInt(list.size)
        for (imNotification in list) {
            imNotification.writeToParcel(dest, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<ImNotificationConfig> {
        override fun createFromParcel(source: Parcel): ImNotificationConfig {
            return ImNotificationConfig(if (source.readInt() == 0) {
                null
            } else {
                mutableListOf<ImNotification>().apply {
                    val size = source.readInt()
                    for (index in 0 until size) {
                        add(ImNotification.CREATOR.createFromParcel(source))
                    }
                }
            })
        }

        override fun newArray(size: Int): Array<ImNotificationConfig?> {
            return arrayOfNulls(size)
        }
    }
}
