/*
 * Returns the drawable currently set on the holder's scale image view, which may be null.
 */
package com.oplus.docscanner.ui.document.editpage.adapter

import android.graphics.drawable.Drawable
import com.oplus.docscanner.ui.document.editpage.adapter.DocumentEditPicturePreviewAdapter.PicturePreViewHolder

internal suspend fun coeViewDrawable(holder: PicturePreViewHolder): Drawable? {
    return holder.scaleImageView.drawable
}
