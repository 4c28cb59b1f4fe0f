package com.oplus.docscanner.ui.document.export

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Hands exported files to the system share sheet. */
object ShareUtils {
    /** One URI is sent with ACTION_SEND, several with ACTION_SEND_MULTIPLE; readers get read access. */
    @JvmStatic
    fun shareUris(context: Context, uris: ArrayList<Uri>, mimeType: String) {
        val intent = if (uris.size == 1) {
            Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris[0])
        } else {
            Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        }
        intent.type = mimeType
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
