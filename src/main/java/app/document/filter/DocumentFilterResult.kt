/*
 * Holds an optional bitmap. createResult returns a new result with a null bitmap for error code 0,
 * and logs the code and returns null for any other value.
 */
package app.document.filter

import android.graphics.Bitmap
import com.oplus.aiunit.core.utils.AILog

class DocumentFilterResult {
    var bitmap: Bitmap? = null

    companion object {
        fun createResult(errorCode: Int): DocumentFilterResult? {
            if (errorCode == 0) {
                AILog.a("DocumentFilter_Result", "Success")
                return DocumentFilterResult()
            }
            AILog.a("DocumentFilter_Result", "errorCode $errorCode")
            return null
        }
    }
}
