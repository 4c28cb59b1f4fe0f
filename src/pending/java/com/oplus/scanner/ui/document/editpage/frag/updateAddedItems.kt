/*
 * Reports a batch of inserted items to the preview adapter, trims the slot past the cache limit,
 * schedules a scroll to addPosition and syncs the edit data. addPosition and successCount are
 * IntRef holders. Their values are read here, and addPosition is read again when the posted scroll
 * runs.
 */
package com.oplus.scanner.ui.document.editpage.frag

import android.net.Uri
import com.oplus.scanner.common.utils.LogUtils2
import config.CacheSizeConfig
import kotlin.jvm.internal.Ref

fun DocumentEditPictureFragment.updateAddedItems(
    addPosition: Ref.IntRef,
    startIndex: Int,
    successCount: Ref.IntRef,
    bitmapUris: List<Uri>,
) {
    LogUtils2.logDebug("DocumentEditPictureFragment", "start update item addPosition=${addPosition.element} $startIndex")
    // The insert count is clamped to the list: with startIndex 3, successCount 4 and size 5, only
    // 2 insertions are reported.
    if (startIndex + successCount.element <= getDocumentEditDataManager().getDataList().size){
        getPreviewAdapter()?.notifyItemRangeInserted(startIndex, successCount.element)
    }else{
        getPreviewAdapter()?.notifyItemRangeInserted(startIndex,getDocumentEditDataManager().getDataList().size - startIndex)
    }
    val size = getDocumentEditDataManager().getDataList().size
    if (size == CacheSizeConfig.getMaxCount()){
        getPreviewAdapter()?.notifyItemRemoved(CacheSizeConfig.getMaxCount())// 数量达到上限时，移除该位置的条目
    }
    getViewPager()?.post { scrollToAddedItems(addPosition) }
    getDocumentEditDataManager().syncEditData(getCurrentEditDataId())
    LogUtils2.logDebug("DocumentEditPictureFragment", "end update item addPosition=${addPosition.element}")
}

private fun DocumentEditPictureFragment.scrollToAddedItems(position: Ref.IntRef) {
    getViewPager()?.requestLayout()
    getViewPager()?.m(position.element,false)
    getEditViewModel().setCurrentPosition(position.element)
}
