/*
 * Handles a failed response in two passes: it first adjusts the UI from the network state and
 * translate type, then chooses a toast. When connected, an empty source text closes the result
 * panel after one second. A non-empty source is shown with an empty translation. When offline,
 * zone mode hides the zone and removes its panel, and full mode hides the scan views.
 */
package com.oplus.scanner.screentrans.ui

import android.text.TextUtils

import com.oplus.scanner.common.utils.ContextUtils
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.NetworkUtils
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.scanner.screentrans.business.TranslateType
import com.oplus.scanner.screentrans.util.ToastHelper
import com.oplus.scanner.unit.translate.engine.utils.OmniTranslateUtils

import panel.TranslationResult
import resources.ToastStrings
import strings.StringRes

/**
 * Handles a failed translation response: updates the result panel or the scan
 * views and shows a toast that matches the network state and translation type.
 */
internal fun onResponseFail(view: ScreenTranslationRootView, srcText: String) {
    LogUtils2.debug(TAG, "onResponseFail")
    val ctx = AppContextHolder.getContext()
    if (NetworkUtils.isConnected(ctx)) {
        if (TextUtils.isEmpty(srcText)) {
            ThreadUtils.postDelayed({ dismissPanel(view) }, 1000L)
        } else {
            view.resultPanel?.showTranslation(
                TranslationResult(srcText, "", view.languageConfig.sourceLanguage, view.languageConfig.targetLanguage)
            )
        }
    } else if (view.translateType == TranslateType.ZONE) {
        view.hideZone(false)
        view.removeResultPanel(view.resultPanel)
    } else if (view.translateType == TranslateType.FULL) {
        view.scanHolder?.updateVisibility(false, false)
    }

    val toastCtx = view.context
    // A restricted context gets the generic failure toast before the network state is checked at
    // all.
    if (ContextUtils.isRestricted(toastCtx)) {
        ToastHelper.show(ToastStrings.translateFailed)
    } else if (NetworkUtils.isConnected(AppContextHolder.getContext())) {
        if (TextUtils.isEmpty(srcText)) {
            val retryMessageResId = when (view.translateType) {
                TranslateType.ZONE -> ToastStrings.zoneTranslateFailed
                else -> ToastStrings.translateFailed
            }
            ToastHelper.show(retryMessageResId)
        } else {
            ToastHelper.show(
                if (OmniTranslateUtils.isOmniTranslateEnable(AppContextHolder.getContext())) StringRes.requestFailed else StringRes.networkError
            )
        }
    } else {
        ToastHelper.show(StringRes.networkError)
    }
}

private fun dismissPanel(view: ScreenTranslationRootView) {
    view.resultPanel?.dismiss()
}

private const val TAG = "ScreenTranslationRootView"
