/*
 * Carries an optional map from string keys to string lists across a Parcel. It writes a presence
 * flag, then the entry count, then each key followed by its list.
 */
package com.oplus.travelengine.common.entity

import android.os.Parcel
import android.os.Parcelable

data class IntelligenceAbilityConfig(
    var appSwitchMap: Map<String, List<String>>? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val config = this

        val map: Map<String, List<String>>? = config.appSwitchMap
        if (map == null) {
            dest.writeInt(0)
            return
        }

        // A null map is written as a lone 0, while an empty map is written as 1 followed by 0, so
        // the reader can tell the two apart.
        dest.writeInt(1)
        dest.writeInt(map.size)
        for (entry in map.entries) {
            dest.writeString(entry.key)
            dest.writeStringList(entry.value)
        }
    }

    companion object CREATOR : Parcelable.Creator<IntelligenceAbilityConfig> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(source: Parcel): IntelligenceAbilityConfig {
            // keys and values are stored exactly as read from the parcel
            var appSwitchMap: MutableMap<String?, List<String>?>? = null
            if (source.readInt() != 0) {
                val size = source.readInt()
                // LinkedHashMap keeps entries in the order they were written. If a key appears
                // twice in the parcel, the later list replaces the earlier one.
                appSwitchMap = LinkedHashMap(size)
                for (index in 0 until size) {
                    appSwitchMap[source.readString()] = source.createStringArrayList()
                }
            }
            return IntelligenceAbilityConfig(appSwitchMap as Map<String, List<String>>?)
        }

        override fun newArray(size: Int): Array<IntelligenceAbilityConfig?> {
            return arrayOfNulls(size)
        }
    }
}
