/*
 * Opens the document correction screen. The clip rectangle, the clipped image position, the
 * second-page id and the extraction flag are passed as named intent extras, and an optional bundle
 * is merged in.
 */
package app.zaldavan

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.log.DocScannerLog
import com.oplus.docscanner.ui.document.editpage.DocumentEditCorrectionActivity

object DocumentEditJumpManager {
    @JvmStatic
    fun jumpToCorrectionActivity(
        context: Context,
        clipRectArray: IntArray?,
        clipImagePos: Int,
        secondPageId: String,
        clipFromExtraction: Boolean,
        bundle: Bundle?
    ) {
        try {
            // Only an Activity context starts the screen. Any other context is ignored without a
            // log entry, so the intent never needs a new-task flag.
            if (context is Activity) {
                val intent = Intent(context, DocumentEditCorrectionActivity::class.java)
                intent.putExtra("clip_rect_array", clipRectArray)
                intent.putExtra("clip_image_pos", clipImagePos)
                intent.putExtra("document_second_page_depend_KEY", secondPageId)
                intent.putExtra("clip_data_from_extraction", clipFromExtraction)
                if (bundle != null) {
                    // The bundle is merged last, so any of its keys that match a named extra above
                    // replace that value.
                    intent.putExtras(bundle)
                }

                context.startActivity(intent)
            }
        } catch (t: Throwable) {
            DocScannerLog.error(
                "DocumentEditJumpManager",
                "jumpToCorrectionActivity, e: " + t
            )
        }
    }
}
