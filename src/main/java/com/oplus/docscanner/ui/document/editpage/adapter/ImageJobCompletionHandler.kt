/*
 * When the tracked job finishes, this clears the holder's imageJob, unless a newer job has already
 * replaced it there.
 */
package com.oplus.docscanner.ui.document.editpage.adapter

import kotlinx.coroutines.Job

internal class ImageJobCompletionHandler(
    private val holder: DocumentEditPicturePreviewAdapter.PicturePreViewHolder,
    private val job: Job,
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        if (holder.imageJob == job) {
            holder.imageJob = null
        }
    }
}
