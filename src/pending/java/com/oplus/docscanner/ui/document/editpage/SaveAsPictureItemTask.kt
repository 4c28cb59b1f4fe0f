/*
 * Saves one batch input as a gallery picture. The edited bitmap is written to a temp file, and
 * extension data is attached to that file: trapezoid vertices, the original image as JPEG bytes,
 * and any non-zero effect tag. EXIF and the media scan are then updated, and the file is inserted
 * into the gallery. The new URI is appended to the shared list. Nothing is saved when the input
 * has no edited bitmap or the temp save returns no path.
 */
package com.oplus.docscanner.ui.document.editpage

import model.BatchInput
import android.net.Uri
import app.file.extensiondata.EffectExtensionData
import app.file.extensiondata.ExtensionDataHelper
import app.file.extensiondata.TrapezoidExtensionData
import com.oplus.docscanner.common.utils.BitmapUtils2
import com.oplus.docscanner.common.utils.FilesUtils2
import com.oplus.docscanner.common.utils.ImageUtils
import java.io.File

/**
 * 处理单个输入项的图片保存
 */
internal suspend fun saveAsPictureItem(
    input: BatchInput,
    activity: DocumentEditActivity,
    originFileName: String,
    index: Int,
    uris: MutableList<Uri>
) {
    val editedBitmap = input.editedBitmap
    val editedPath = editedBitmap?.let { bmp ->
        ImageUtils.saveBitmapToTempFile(bmp, activity)
    }
    val normalizedPoints = input.vertices
    // The vertices are copied element by element into a FloatArray of the same size. Without
    // vertices this stays null and is handed to the encoder as null.
    val trapezoidalData = normalizedPoints?.let { src ->
        FloatArray(src.size) { i -> src[i].toFloat() }
    }
    editedPath?.let { outPath ->
        ExtensionDataHelper.writeWithEncoder(
            trapezoidalData,
            outPath,
            TrapezoidExtensionData::class.java
        )
        // 保存原图JPEG
        val origJpegBytes = ImageUtils.loadBitmap(input.originalFile)?.let {
            com.oplus.docscanner.common.utils.BitmapUtils2.toJpegBytes(it)
        }
        // The original image is embedded only when it both loads and encodes. Otherwise this step
        // is skipped.
        origJpegBytes?.let {
            ExtensionDataHelper.writeData(it, outPath, "supertext.origin.image")
        }
        // 保存编辑效果标志
        val editCodeInt = activity.effectViewModel.getEditFileEffectTag(
            input.editFile,
            activity.isEditedBridge
        )
        // A tag of 0 means no effect data is written.
        if (editCodeInt != 0) {
            ExtensionDataHelper.writeWithEncoder(
                editCodeInt,
                outPath,
                EffectExtensionData::class.java
            )
        }
        ImageUtils.updateExifAndScan(File(outPath))
        // The gallery name is originFileName followed by the index, e.g. "scan_3". A null URI is
        // not added, so the list can end up shorter than the inputs.
        FilesUtils2.insertImageToGallery(
            outPath,
            activity,
            "${originFileName}_${index}"
        )?.let { uris.add(it) }
    }
}
