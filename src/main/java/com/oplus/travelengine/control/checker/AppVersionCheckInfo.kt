/*
 * Pairs a package name with a target version code, with equality and hashing based on both fields,
 * so instances compare by content.
 */
package com.oplus.travelengine.control.checker

class AppVersionCheckInfo(
    val packageName: String,
    val targetVersionCode: Long
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppVersionCheckInfo) return false

        if (packageName != other.packageName) return false
        return targetVersionCode == other.targetVersionCode
    }

    override fun hashCode(): Int {
        // Both fields feed the hash, so instances that are equal under equals also get the same
        // hash code.
        return 31 * packageName.hashCode() + targetVersionCode.hashCode()
    }

    override fun toString(): String {
        return "AppVersionCheckInfo(packageName=$packageName, targetVersionCode=$targetVersionCode)"
    }


}
