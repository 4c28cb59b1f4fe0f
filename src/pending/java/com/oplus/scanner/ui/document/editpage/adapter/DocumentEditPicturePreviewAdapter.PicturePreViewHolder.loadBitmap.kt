/*
 * Reads a picture file on the IO dispatcher and returns what ImageUtils.j gives for that file with
 * false, keeping file access off the caller's thread.
 */
package com.oplus.scanner.ui.document.editpage.adapter

import com.oplus.scanner.common.utils.ImageUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * 加载图片文件
 */
internal suspend fun DocumentEditPicturePreviewAdapter.PicturePreViewHolder.loadBitmap(file: File) =
    withContext(Dispatchers.IO) {
        ImageUtils.j(file, false)
    }
