/*
 * Builds the service intent and the provider URI, choosing between two host packages by
 * VersionUtils.isAvailable().
 */
package com.oplus.docscanner.common.evsatix

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import com.oplus.docscanner.common.utils.VersionUtils

object EvsaTixIntents {
    fun serviceIntent() = Intent().apply {
        component = if (VersionUtils.isAvailable()) {
            ComponentName("com.oplus.exsystemservice", "com.oplus.exsystemservice.evsatix.service.EvsaTixService")
        } else {
            ComponentName("com.oplus.safecenter", "com.oplus.safecenter.evsatix.service.EvsaTixService")
        }
    }

    fun providerUri(): Uri {
        val tableName = "evsatix"
        return Uri.withAppendedPath(
            Uri.parse("content://" + (if (VersionUtils.isAvailable()) "com.oplus.provider.evsatix" else "com.color.provider.evsatix")),
            tableName
        )
    }
}
