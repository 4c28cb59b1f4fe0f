/*
 * Returns the saved image URIs to the caller as the activity result, under code 1001.
 */
package com.oplus.docscanner.ui.document.editpage

import android.content.Intent
import android.net.Uri

internal suspend fun setSaveResultIntent(
    activity: DocumentEditActivity,
    fileList: ArrayList<Uri>
) {
    val intent = Intent()
    intent.putExtra("docImageUris", fileList)
    activity.setResult(1001, intent)
}
