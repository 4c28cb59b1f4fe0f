/*
 * SettingUtils answers two questions about a named download scene: whether the privacy agreement
 * must still be shown, and whether the scene's content is fully installed. isAiModeDownloadSuccess
 * calls isShowPrivacyAgree first and reports false while the agreement is pending. Only after that
 * does it read the install state and download type from SceneDownloadHelper. Both checks query the
 * helper with the application taken from RensaLiaHelper.current().
 */
package com.oplus.scanner.unit.translate.aidown

import com.oplus.rensalia.core.data.DownloadType
import com.oplus.scanner.common.utils.LogUtils2
import download.SceneDownloadHelper
import rensalia.RensaLiaHelper

object SettingUtils {

    /**
     * 判断翻译是否已下载完成
     *
     * @param sceneName sceneName
     * @return true:已下载，false：未下载
     */
    @JvmStatic
    fun isAiModeDownloadSuccess(sceneName: String): Boolean {
        // This call sits outside the try block, so an exception thrown by the privacy query
        // reaches the caller instead of yielding false.
        if (isShowPrivacyAgree(sceneName)) {
            return false
        }

        var ifDownloadSuccess = false
        try {
            val downloadInfo = SceneDownloadHelper.queryDownloadInfo(
                RensaLiaHelper.current().application,
                sceneName
            )
            // With no record for the scene, the result stays false.
            if (downloadInfo != null) {
                val installState = downloadInfo.c()
                val downloadType = downloadInfo.b()
                // 1: installed, DOWNLOAD_NONE: nothing left to download
                if (installState == 1
                    && downloadType == DownloadType.DOWNLOAD_NONE
                ) {
                    ifDownloadSuccess = true
                }
            }
            LogUtils2.debug(
                "SettingUtils",
                "isAiModeDownloadSuccess(), ${downloadInfo?.c()}, ${downloadInfo?.b()}"
            )
        } catch (throwable: Throwable) {
            // Any throwable from the query is logged and swallowed, and the method returns the
            // default false.
            LogUtils2.logError("SettingUtils", "isAiModeDownloadSuccess(), error ${throwable.message}")
        }
        return ifDownloadSuccess
    }

    /**
     * 判断是否显示隐私政策
     *
     * @param sceneName sceneName
     * @return true：显示，false: 不显示
     */
    @JvmStatic
    fun isShowPrivacyAgree(sceneName: String): Boolean {
        var isShowPrivacy: Boolean
        // The privacy state is read per scene, while isPrivacyAgreed below takes only the
        // application and no scene.
        val privacyState: Int = SceneDownloadHelper
            .queryPrivacyState(RensaLiaHelper.current().application, sceneName)
            .c()
        LogUtils2.debug("SettingUtils", "isShowPrivacyAgree(), state = $privacyState")
        // 906: privacy state that always requires showing the agreement
        if (privacyState != 906
            && SceneDownloadHelper.isPrivacyAgreed(
                RensaLiaHelper.current().application
            )
        ) {
            isShowPrivacy = false
        } else {
            // Reached when the state is 906 or the agreement flag is false, so state 906 with
            // agreement given still yields true.
            isShowPrivacy = true
        }
        LogUtils2.logInfo("SettingUtils", "isShowPrivacyAgree(),  $isShowPrivacy")
        return isShowPrivacy
    }

    /**
     * The lazy delegate builds the list on first read and keeps the entries in the order added.
     */
    private val domesticLanguageList: List<String> by lazy {
        val result = mutableListOf<String>().apply {
            add("zh")
            add("en")
            add("zh")
            add("hi")
            add("id")
            add("th")
            add("ms")
            add("fil")
            add("vi")
            add("ru")
            add("ar")
            add("km")
            add("lo")
            add("ne")
            add("ja")
            add("fr")
            add("it")
            add("nl")
            add("de")
            add("my")
            add("ko")
            add("bo")
            add("ug")
            add("bn")
            add("es")
            add("pt")
            add("zh")
            add("kea")
        }
        result
    }

}
