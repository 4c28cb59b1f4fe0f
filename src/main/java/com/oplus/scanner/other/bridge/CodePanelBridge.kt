/*
 * Removes every barcode-style subject from the shared SubjectBridge flow, then opens the result
 * panel through Scanner's startPanelExt. The Bundle carries the cache key, the selection index and
 * the fixed constructor parameters. SubjectBridge calls filterSubject for each result and calls
 * launchPanel later, on the main thread.
 */
package com.oplus.scanner.other.bridge

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import com.oplus.scanner.common.base.datas.SubjectInfo
import com.oplus.scanner.common.base.types.SubjectType
import com.oplus.scanner.common.core.cache.DiskCacheManager
import com.oplus.scanner.common.core.contract.Scanner

internal class CodePanelBridge(
    private val context: Context,
    rect: Rect?,
    private val resultType: Int,
    private val shopParam: Int,
    private val sensePara: String,
    private val sourcePara: String,
    private val windowWidth: Int,
    private val windowHeight: Int,
    private val windowBitmap: Bitmap?,
    private val fullScreen: Boolean
) : SubjectBridge(context, rect) {
    /**
     * Returns null for any type listed in shopCodeTypes, so SubjectBridge drops that subject;
     * other types pass through unchanged.
     */
    override fun filterSubject(subjectInfo: SubjectInfo): SubjectInfo? {
        // 过滤掉码类结果
        if (shopCodeTypes.contains(subjectInfo.subjectType)) return null
        return subjectInfo
    }

    override fun launchPanel(context: Context, key: String, selectId: Int) {
        with(Scanner) {
            context.startPanelExt(Bundle().apply {
                putString("panel_result_key", key)
                putInt("panel_result_select_id", selectId)
                putInt("panel_result_type", resultType)
                putInt("panel_shop_param", shopParam)
                putBoolean("is_full", fullScreen)
                putString("panel_sense_param", sensePara)
                putString("panel_source_param", this@CodePanelBridge.sourcePara)
                // Adds the window entries only when both sizes are positive and a bitmap exists;
                // otherwise none of the three window keys is put.
                if (windowWidth > 0 && this@CodePanelBridge.windowHeight > 0 && windowBitmap != null) {
                    putInt("panel_window_width", windowWidth)
                    putInt("panel_window_height", this@CodePanelBridge.windowHeight)
                    // The bitmap goes to the disk cache under a millisecond timestamp key instead
                    // of into the Bundle; apply runs fully before startPanelExt, so the cache
                    // write comes first.
                    val cacheKey = System.currentTimeMillis().toString()
                    putString("panel_window_bitmap_key", cacheKey)
                    DiskCacheManager.instanceLazy().cacheBitmap(cacheKey, windowBitmap)
                }
            })
        }
    }

    companion object {
        private val shopCodeTypes = listOf(
            SubjectType.QrCode, SubjectType.BarCode, SubjectType.DouYinCode,
            SubjectType.TaoBaoCode, SubjectType.AliPayCode, SubjectType.WeChatCode
        )
    }

}
