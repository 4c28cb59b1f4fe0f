/*
 * Holds one document's edit-page state: constructor properties plus body fields for before/after
 * files and progress flags, with the pending rotation flag consumed once through isHandleRotation.
 */
package com.oplus.scanner.ui.document.editpage.bean

import androidx.annotation.Keep
import com.oplus.scanner.ui.document.cache.DocumentInfo
import java.io.File

/**
 * ClassName:DocumentEditFileData
 * Description: 文档编辑操作涉及到的文件数据
 */
@Keep
data class DocumentEditFileData(
    var documentInfo: DocumentInfo,
    var handleRotationState: Boolean = false,
    var handleCompareState: Boolean = false,
    var rotationDegree: Int = 0
) {
    /**
     * Declared in the body, so these fields are left out of equals, hashCode, toString and copy,
     * and a copy starts with them reset to defaults.
     */
    var afterApplyFile: File? = null
    var beforeApplyFile: File? = null
    var choiceAlgo: Int = 0
    var isCompleteCorrection: Boolean = false
    var isNeedNotify: Boolean = false
    var isRotating: Boolean = false
    var loading: Boolean = false

    /** Returns whether a rotation is pending and clears the pending state. */
    fun isHandleRotation(): Boolean {
        if (handleRotationState) {
            handleRotationState = false
            return true
        } else {
            return false
        }
    }
}
