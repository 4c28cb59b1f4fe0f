/*
 * Holds the editing state of one document page: its cached info, rotation and compare flags,
 * correction anchors, and the files before and after an applied change.
 */
package com.oplus.docscanner.ui.document.editpage.bean

import androidx.annotation.Keep
import com.oplus.docscanner.ui.document.cache.DocumentInfo
import java.io.File

@Keep
data class DocumentEditFileData(
    var documentInfo: DocumentInfo,
    var handleRotationState: Boolean = false,
    var handleCompareState: Boolean = false,
    var rotationDegree: Int = 0,
) {
    /**
     * Volatile, so a write from one thread is seen by reads on another.
     */
    @Volatile
    var isNeedNotify: Boolean = false

    var loading: Boolean = false
    var isOperationToolLoading: Boolean = false
    var isCompleteCorrection: Boolean = false
    var isRotating: Boolean = false
    var beforeApplyFile: File? = null
    var afterApplyFile: File? = null
    var choiceAlgo = 0
    var correctionAnchorArray: FloatArray? = null
    var hasCorrectionChanges = false

    /**
     * Reads and clears the rotation flag, so it returns true only once for each time the flag is
     * set.
     */
    fun isHandleRotation(): Boolean {
        if (this.handleRotationState) {
            this.handleRotationState = false
            return true
        }
        return false
    }
}
