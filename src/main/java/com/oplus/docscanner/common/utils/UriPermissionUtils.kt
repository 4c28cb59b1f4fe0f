/*
 * Parses each string into a Uri and revokes both read and write grants for it through the context.
 * An empty list does nothing.
 */
package com.oplus.docscanner.common.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

object UriPermissionUtils {

    /**
     * 取消
     */
    fun revokeUris(context: Context, uris: List<String>) {
        uris.forEach {
            context.revokeUriPermission(
                Uri.parse(it),
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }
    }

}
