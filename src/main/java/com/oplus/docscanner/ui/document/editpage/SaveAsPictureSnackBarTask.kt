/*
 * Shows a snackbar saying how many pictures were saved. Its action opens the same URIs in the
 * gallery. Returns the shown bar, or null when the activity has no content view.
 */
package com.oplus.docscanner.ui.document.editpage

import res.PluralResources
import res.StringResources
import android.net.Uri
import com.garberex.appcompat.snackbar.COUISnackBar
import com.oplus.docscanner.common.utils.ImageUtils

/**
 * 显示保存成功提示
 */
internal suspend fun showSavedPicturesSnackBar(
    activity: DocumentEditActivity,
    uris: List<Uri>
): COUISnackBar? {
    val rootView = activity.contentView
    return rootView?.let { view ->
        val count = uris.size
        // The count is passed twice: once to pick the plural form and once as the format argument.
        val message = activity.resources.getQuantityString(
            PluralResources.saved_picture_count,
            count,
            count
        )
        val bar = COUISnackBar.make(view, message, 2000).apply {
            setAction(StringResources.view_pictures) {
                ImageUtils.openUrisInGallery(activity, uris)
            }
            show()
        }
        bar
    }
}
