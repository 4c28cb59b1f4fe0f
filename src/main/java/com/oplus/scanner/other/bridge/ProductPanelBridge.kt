/*
 * Sends only product subjects through SubjectBridge and opens the result panel with the
 * cached-results key, the selected index, the shop tab value, the result and shop parameters, the
 * scene parameter and the caller's package as the source. Unlike CodePanelBridge it passes no
 * full-screen flag and no window bitmap.
 */
package com.oplus.scanner.other.bridge

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import com.oplus.scanner.common.base.datas.SubjectInfo
import com.oplus.scanner.common.base.types.SubjectType
import com.oplus.scanner.common.core.contract.Scanner

internal class ProductPanelBridge(
    context: Context, rect: Rect?,
    private val showShopTab: String?,
    private val resultType: Int,
    private val shopParam: Int,
    private val senseParam: String,
    private val fromPackageName: String
) : SubjectBridge(context, rect) {
    /**
     * Any type other than SubjectType.Product yields null, so a result with no products makes
     * SubjectBridge fall back to a full-screen subject or finish.
     */
    override fun filterSubject(subjectInfo: SubjectInfo): SubjectInfo? {
        // 只保留商品
        if (!productTypes.contains(subjectInfo.subjectType)) return null
        return subjectInfo
    }

    override fun launchPanel(context: Context, key: String, selectId: Int) {
        with(Scanner) {
            context.startPanelExt(Bundle().apply {
                putString("panel_result_key", key)
                putInt("panel_result_select_id", selectId)
                putString("show_shop_tab", showShopTab)
                putInt("panel_result_type", resultType)
                putInt("panel_shop_param", shopParam)
                putString("panel_sense_param", senseParam)
                putString("panel_source_param", fromPackageName)
            })
        }
    }

    companion object {
        private val productTypes = listOf(SubjectType.Product)
    }

}
