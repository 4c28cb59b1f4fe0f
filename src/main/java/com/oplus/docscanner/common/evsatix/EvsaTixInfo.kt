/*
 * Holds an app's package name along with its label and icon bytes from the provider.
 */
package com.oplus.docscanner.common.evsatix

@Suppress(names = ["unused"])
class EvsaTixInfo(val packageName: String, var label: String = "", var icon: ByteArray? = null) {
    override fun toString(): String {
        return super.toString()
    }

    /**
     * Only packageName is compared, matching hashCode, so label and icon never affect equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as EvsaTixInfo
        if (packageName != other.packageName) return false
        return true
    }

    override fun hashCode(): Int {
        return packageName.hashCode()
    }
}
