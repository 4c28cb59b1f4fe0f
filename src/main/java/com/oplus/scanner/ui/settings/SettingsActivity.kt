/*
 * Builds a settings screen for a default pay app, per-app state choices for two specific apps,
 * privacy links, a shutter switch and an image-translation auto-correct switch. When privacy has
 * not been agreed, onCreate hands off to the privacy flow and finishes. Otherwise
 * onFragmentViewCreated fills the option labels, looks up the preferences by key and attaches
 * listeners. Each onResume reloads pay-app data into payAppData and settingPages through
 * loadSettingPageData, then updatePreferenceState pushes that data onto the preferences. Listeners
 * write choices back through SettingUtils and PreferenceUtils, turning shown labels back into
 * package names through payAppData.items.
 */
package com.oplus.scanner.ui.settings

import payment.PayAppData
import analytics.gate.PrivacyPolicyAlert
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import app.resources3.ThemeAttrIds
import com.garberex.appcompat.preference.COUIJumpPreference
import com.garberex.appcompat.preference.COUIMenuPreference
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.garberex.appcompat.preference.COUISwitchPreference
import com.garberex.appcompat.preference.h_2
import com.oplus.scanengine.common.data.SettingDataBean
import com.oplus.scanengine.common.settings.SettingUtils
import com.oplus.scanner.common.base.activities.BasePreferenceActivity
import com.oplus.scanner.common.core.contract.Scanner
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.database.RecordRepository
import com.oplus.scanner.common.utils.BitmapUtils
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.PkgUtils
import com.oplus.scanner.common.utils.PreferenceUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import res.ids.AttrIds
import res.ids.DimenIds
import res.ids.StringIds

open class SettingsActivity : BasePreferenceActivity() {
    /**
     * Caches the result of PrivacyPolicyAlert.isPrivacyAgreed, so the check runs once, on first read of
     * isPrivacyAgreed.
     */
    private val isPrivacyAgreedLazy = lazy {
        PrivacyPolicyAlert.isPrivacyAgreed(this@SettingsActivity)
    }
    /**
     * Shown only when isImageTranslationSupported is true, checked both in initPreferences and on
     * every resume.
     */
    private var translateCategory : COUIPreferenceCategory? = null
    /**
     * Filled in a fixed order: 0 = original, 1 = clone, 2 = default. getOptionNameByIndex and
     * indexOfOptionName both rely on these positions.
     */
    private val optionNames: ArrayList<String> = ArrayList()
    private val application: Application = SettingsApp.getInstance().getApplication()

    companion object {
        private const val TAG = "SettingsActivity"
        private const val KEY_PRIVACY_PREFERENCE = "key_privacy_preference"
        private const val KEY_PRIVACY_USER_AGREEMENT = "key_privacy_user_agreement"
        private const val KEY_SHUTTER_PLAN_ENABLE = "key_shutter_plan_enable"
        private const val KEY_PRIVACY_COLLECT = "key_privacy_collect"
        private const val KEY_PRIVACY_THIRD = "key_privacy_third"
        private const val KEY_PAY_MENU_PREFERENCE = "key_pay_menu_preference"
        private const val KEY_APP_CLONE_TITLE_PREFERENCE = "key_app_clone_title_preference"
        private const val KEY_APP_WECHAT_CLONE_PREFERENCE = "key_app_we_chat_clone_preference"
        private const val KEY_APP_ALIPAY_CLONE_PREFERENCE = "key_app_ali_pay_clone_preference"
        private const val KEY_APP_APP_DOWNLOAD_PREFERENCE = "key_app_download_preference"
        private const val KEY_SETTING_TRANSLATE_CATEGORY = "key_setting_translate_category"
        private const val KEY_TRANSLATE_AUTO_CORRECT_ENABLE = "key_translate_auto_correct_enable"
    }

    /**
     * Entries for the pay menu, rebuilt by each loadSettingPageData call, with the default-option
     * label always last.
     */
    private var settingPages: Array<String>? = null
    /**
     * Width and height in pixels for the icons on the two clone rows, read from
     * DimenIds.appIconSize.
     */
    private var iconSize = 0
    /**
     * Set as a side effect of getTitleResId. Together with isFromAppSearch it picks the title and
     * decides whether the privacy rows are forced visible.
     */
    private var fromSelf = true
    private var appPackageManager: PackageManager? = null
    private var payMenuPreference: COUIMenuPreference? = null
    private var privacyPreference: COUIJumpPreference? = null
    private var privacyUserAgreement: COUIJumpPreference? = null
    private var appCloneTitlePreference: COUIPreferenceCategory? = null
    private var weChatClonePreference: COUIMenuPreference? = null
    private var aliPayClonePreference: COUIMenuPreference? = null
    private var appDownloadPreference: COUIPreferenceCategory? = null
    private var privacyCollectPreference: COUIJumpPreference? = null
    private var privacyThirdPreference: COUIJumpPreference? = null
    private var shutterPlanEnable: COUISwitchPreference? = null
    private var translateAutoCorrectEnable: COUISwitchPreference? = null

    /**
     * Written only by loadSettingPageData and read by updatePreferenceState and the listeners.
     * Items are keyed by displayed label, not by package name.
     */
    private val payAppData = PayAppData()
    /**
     * Label stored for one fixed package name in loadSettingPageData. It stays empty until that
     * package is found and is never cleared on later reloads.
     */
    private var weChatLabel = ""
    private var aliPayLabel = ""

    override fun getPreferenceXmlResId(): Int? = SettingsStringId.id

    /**
     * Besides returning the title, this records fromSelf; a missing extras bundle counts as false.
     * The default title is used only for self or app-search launches.
     */
    override fun getTitleResId(): Int? {
       fromSelf = intent.extras?.getBoolean("from_self", false) ?: false
       return if (fromSelf || isFromAppSearch()) StringIds.settingsTitle else StringIds.settingsTitleExternal
    }

    /**
     * Reacts only to the preference whose key equals the privacyPreferenceKey string; all other
     * clicks are ignored here.
     */
    override fun onPreferenceClicked(preference: Preference?) {
        if (preference?.key == getString(StringIds.privacyPreferenceKey)) {
            Scanner.startPrivacyList(this)
        }
    }

    /**
     * initPreferences must run before bindPreferenceListeners, because the listeners attach to the
     * fields it fills. Any preference not found stays null and is skipped.
     */
    override fun onFragmentViewCreated(view: View, preferenceFragment: h_2) {
        super.onFragmentViewCreated(view, preferenceFragment)
        optionNames.add(getString(StringIds.appStateOriginal))
        optionNames.add(getString(StringIds.appStateClone))
        optionNames.add(getString(StringIds.optionDefault))
        iconSize = resources.getDimensionPixelSize(DimenIds.appIconSize)
        appPackageManager = packageManager
        initPreferences(preferenceFragment)
        bindPreferenceListeners()
        DI.settings.onResume()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(AttrIds.closeEnterAnim, ThemeAttrIds.activityCloseAnim)
    }

    /**
     * Without privacy agreement, the privacy flow gets savedInstanceState, or a new bundle flagged
     * "from_setting" when there is none. Finishing inside onCreate means the platform skips
     * onStart and onResume, so no pay data is loaded.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!isPrivacyAgreed) {
            val extras = savedInstanceState ?: Bundle().apply {
                putBoolean("from_setting", true)
            }
            Scanner.startPrivacy(this, intent.action, extras)
            finish()
        }
    }

    private val isPrivacyAgreed: Boolean
        get() = isPrivacyAgreedLazy.value

    /**
     * findPreference returns null for a key missing from the XML. Every later use of these fields
     * is null-safe, so such rows are simply left alone.
     */
    private fun initPreferences(preferenceFragment: h_2) {
        payMenuPreference = preferenceFragment.findPreference(KEY_PAY_MENU_PREFERENCE)
        privacyPreference = preferenceFragment.findPreference(KEY_PRIVACY_PREFERENCE)
        privacyUserAgreement = preferenceFragment.findPreference(KEY_PRIVACY_USER_AGREEMENT)
        appCloneTitlePreference = preferenceFragment.findPreference(KEY_APP_CLONE_TITLE_PREFERENCE)
        weChatClonePreference = preferenceFragment.findPreference(KEY_APP_WECHAT_CLONE_PREFERENCE)
        aliPayClonePreference = preferenceFragment.findPreference(KEY_APP_ALIPAY_CLONE_PREFERENCE)
        appDownloadPreference = preferenceFragment.findPreference(KEY_APP_APP_DOWNLOAD_PREFERENCE)
        privacyCollectPreference = preferenceFragment.findPreference(KEY_PRIVACY_COLLECT)
        privacyThirdPreference = preferenceFragment.findPreference(KEY_PRIVACY_THIRD)
        shutterPlanEnable = preferenceFragment.findPreference(KEY_SHUTTER_PLAN_ENABLE)
        translateCategory = preferenceFragment.findPreference(KEY_SETTING_TRANSLATE_CATEGORY)
        translateAutoCorrectEnable = preferenceFragment.findPreference(KEY_TRANSLATE_AUTO_CORRECT_ENABLE)
        val isTranslationSupported = isImageTranslationSupported()
        translateCategory?.isVisible = isTranslationSupported
        translateAutoCorrectEnable?.isVisible = isTranslationSupported

        // In the light package the pay category, pay menu and clone title are hidden here, once,
        // and updatePreferenceState does not show them again.
        val isLight = PkgUtils.isLight(this)
        LogUtils2.logDebug(TAG, "pkg is light=$isLight")
        if (isLight) {
            val payCategory = preferenceFragment.findPreference<COUIPreferenceCategory>("key_setting_pay_category")
            payCategory?.isVisible = false
            payMenuPreference?.isVisible = false
            appCloneTitlePreference?.isVisible = false
        }
    }

    /**
     * Reads only what loadSettingPageData last stored, so it has to run after it, as onResume
     * does.
     */
    private fun updatePreferenceState() {
        payMenuPreference?.apply {
            entries = settingPages
            value = payAppData.defaultName
            summary = payAppData.defaultName
        }

        // The clone title shows when at least one clone row was bound. For example, if only the
        // weChatLabel item qualifies, cloneCount is 1 and the title is visible. With no items the
        // title keeps its earlier visibility.
        if (payAppData.items.isNotEmpty()) {
            var cloneCount = 0
            if (bindWeChatClone(payAppData.items, windowManager)) cloneCount++
            if (bindAliPayClone(payAppData.items, windowManager)) cloneCount++
            appCloneTitlePreference?.isVisible = cloneCount > 0
        }

        // The download category is the fallback shown only when no pay app was found.
        if (payAppData.items.isEmpty()) {
            LogUtils2.logDebug(TAG, "init preference, no pay app")
            appDownloadPreference?.isVisible = true
        } else {
            appDownloadPreference?.isVisible = false
        }

        // Only makes these rows visible and never hides them, so for other launches they keep
        // whatever the XML declares.
        if (fromSelf || isFromAppSearch()) {
            privacyPreference?.isVisible = true
            privacyCollectPreference?.isVisible = true
            privacyThirdPreference?.isVisible = true
        }

        // The switch shows the stored shutter choice, on by default as the home reads it.
        shutterPlanEnable?.isChecked = PreferenceUtils.getPreference(this, "open_shutter_enable", true)

        // Checked on every resume, so installing or removing the translate package changes
        // visibility the next time the screen comes back.
        if (isImageTranslationSupported()) {
            translateCategory?.isVisible = true
            translateAutoCorrectEnable?.isVisible = true
            translateAutoCorrectEnable?.isChecked = PreferenceUtils.getPreference(this, "translate_auto_correct_enable", true)
        } else {
            translateCategory?.isVisible = false
            translateAutoCorrectEnable?.isVisible = false
        }
    }

    /**
     * Builds the pay menu options and payAppData from SettingUtils. Labels come from the package
     * manager, except that one special package gets getPayBrandName.
     */
    private fun loadSettingPageData() {
        val options = ArrayList<String>()
        val applicationContext: Context = application.applicationContext
        var hasAppList = false
        val settingPageData: SettingDataBean? = SettingUtils.getSettingDataByPackages(applicationContext)
        LogUtils2.logDebug(TAG, "settingPageData: ${settingPageData?.getContentToJson()}")

        if (settingPageData != null) {
            val defaultPackage = settingPageData.selectPackageName
            // A selected package that is not installed throws NameNotFoundException, so the
            // default name becomes the default-option label instead.
            if (!defaultPackage.isNullOrEmpty()) {
                try {
                    payAppData.defaultName = if (defaultPackage == "com.finshell.wallet") {
                        getPayBrandName()
                    } else {
                        appPackageManager?.getApplicationInfo(defaultPackage, 0)?.loadLabel(appPackageManager!!).toString()
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    resetPayAppName()
                    LogUtils2.logError(TAG, e.message)
                }
            } else {
                resetPayAppName()
            }

            // Cleared on each load so that apps no longer listed or installed drop out.
            payAppData.items.clear()

            // An app whose lookup throws is skipped while the rest are still added. hasAppList
            // becomes true for any non-empty list, even if every app was skipped.
            settingPageData.appList?.takeIf { it.isNotEmpty() }?.let { appList ->
                appList.forEach { appConfMapData ->
                    try {
                        val pkgName = appConfMapData.packageName
                        val name = if (pkgName == "com.finshell.wallet") {
                            getPayBrandName()
                        } else {
                            appPackageManager?.getApplicationInfo(pkgName, 0)?.loadLabel(appPackageManager!!).toString()
                        }
                        // Keyed by label, so two apps with the same label leave one item in the
                        // map, the later one, while both labels are still added to options.
                        payAppData.items[name] = PayAppData.Item(
                            pkgName,
                            appPackageManager?.getApplicationInfo(pkgName, 0)?.loadIcon(appPackageManager!!),
                            appConfMapData.stateChoice
                        )
                        options.add(name)
                        if (pkgName == "com.tencent.mm") {
                            weChatLabel = name
                        } else if (pkgName == "com.eg.android.AlipayGphone") {
                            aliPayLabel = name
                        }
                    } catch (e: PackageManager.NameNotFoundException) {
                        LogUtils2.logError(TAG, e.message)
                    }
                }
                hasAppList = true
            }
        }

        // With no app list, the default name is reset even if selectPackageName named an installed
        // package.
        if (!hasAppList) {
            resetPayAppName()
        }

        // For example, two apps labelled A and B give settingPages = [A, B, default label].
        options.add(resources.getString(StringIds.optionDefault))
        settingPages = options.toTypedArray()
        LogUtils2.logDebug(TAG, "extendSettingPageData: $payAppData")
    }

    /**
     * Returns whether the row was bound, which is what updatePreferenceState counts. A stateChoice
     * of -2 or a missing item hides the row. The key is set to the label so the listener can map
     * it back to a package through getPackageNameByLabel.
     */
    private fun bindWeChatClone(appData: Map<String, PayAppData.Item>, windowManager: WindowManager): Boolean {
        val weChatItem = appData[weChatLabel]
        if (weChatItem == null || weChatItem.stateChoice == -2) {
            weChatClonePreference?.isVisible = false
            return false
        }

        weChatClonePreference?.apply {
            isVisible = true
            key = weChatLabel
            weChatItem.drawable?.let { drawable ->
                icon = BitmapUtils.scaleDrawableForDisplay(drawable, iconSize, iconSize, windowManager, application.applicationContext)
            }
            entries = optionNames.toTypedArray()
            value = getOptionNameByIndex(weChatItem.stateChoice)
            summary = value
        }
        return true
    }

    /**
     * Same rule as bindWeChatClone, applied to the item stored under aliPayLabel.
     */
    private fun bindAliPayClone(appData: HashMap<String, PayAppData.Item>, windowManager: WindowManager): Boolean {
        val aliPayItem = appData[aliPayLabel]
        if (aliPayItem == null || aliPayItem.stateChoice == -2) {
            aliPayClonePreference?.isVisible = false
            return false
        }

        aliPayClonePreference?.apply {
            isVisible = true
            key = aliPayLabel
            aliPayItem.drawable?.let { drawable ->
                icon = BitmapUtils.scaleDrawableForDisplay(drawable, iconSize, iconSize, windowManager, application.applicationContext)
            }
            entries = optionNames.toTypedArray()
            value = getOptionNameByIndex(aliPayItem.stateChoice)
            summary = value
        }
        return true
    }

    private fun resetPayAppName() {
        payAppData.defaultName = resources.getString(StringIds.optionDefault)
    }

    /**
     * Any label not in items, such as the default-option label, yields "package_default".
     */
    private fun getPackageNameByLabel(label: String): String =
        payAppData.items[label]?.packageName ?: "package_default"

    /**
     * Only positions 0 and 1 produce an index. The default label at position 2, and any name not
     * in the list, give -1.
     */
    private fun indexOfOptionName(name: String): Int {
        for (i in optionNames.indices) {
            if (optionNames[i] == name) {
                return if (i <= 1) i else -1
            }
        }
        return -1
    }

    /**
     * Any index other than 0 or 1, including -1 and -2, shows the default label, so -1 written by
     * a listener reads back as default.
     */
    private fun getOptionNameByIndex(index: Int): String {
        return when (index) {
            0 -> optionNames[0]
            1 -> optionNames[1]
            else -> optionNames[2]
        }
    }

    /**
     * True only if the translate package is installed and its metadata int
     * "support_image_translation" equals 1. Missing metadata makes the comparison false.
     */
    private fun isImageTranslationSupported(): Boolean {
        return try {
            val translatePackageName = "com.coloros.translate"
            val applicationInfo = packageManager.getApplicationInfo(translatePackageName, PackageManager.GET_META_DATA)
            val metaData = applicationInfo.metaData
            val isSupported = metaData?.getInt("support_image_translation") == 1
            LogUtils2.logDebug(TAG, "checkImageTranslationSupport: supportsImageTranslation=$isSupported")
            isSupported
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtils2.logDebug(TAG, "checkImageTranslationSupport: translate app not found")
            false
        } catch (e: SecurityException) {
            LogUtils2.logErrorWithCause(TAG, "checkImageTranslationSupport error (SecurityException): ${e.message}", e)
            false
        }
    }

    /**
     * Exact, case-sensitive match on Build.BRAND; any value other than the two checked brands gets
     * the third name.
     */
    private fun getPayBrandName(): String {
        val brand = Build.BRAND
        return when {
            brand == "OPPO" -> "OPPO Pay"
            brand == "OnePlus" -> "OnePlus Pay"
            else -> "realme Pay"
        }
    }

    /**
     * Each change listener returns true, so the preference keeps the new value.
     */
    private fun bindPreferenceListeners() {
        payMenuPreference?.apply {
            setOnPreferenceChangeListener { _, newValue ->
                if (getPackageNameByLabel(newValue.toString()) == "com.finshell.wallet") {
                    SettingUtils.setExtraChoice(application.applicationContext)
                }
                summary = newValue.toString()
                SettingUtils.setPayAppChoice(application.applicationContext, getPackageNameByLabel(newValue.toString()))
                DI.settings.onError(newValue.toString())
                true
            }
        }

        weChatClonePreference?.apply {
            setOnPreferenceChangeListener { _, newValue ->
                summary = newValue.toString()
                // The row's key was set to the app label in bindWeChatClone, which is how the
                // package is found. Picking the default option stores index -1.
                SettingUtils.setAppStateChoice(application.applicationContext, getPackageNameByLabel(key.toString()), indexOfOptionName(newValue.toString()))
                DI.settings.onError(newValue.toString())
                true
            }
        }

        aliPayClonePreference?.apply {
            setOnPreferenceChangeListener { _, newValue ->
                summary = newValue.toString()
                SettingUtils.setAppStateChoice(application.applicationContext, getPackageNameByLabel(key.toString()), indexOfOptionName(newValue.toString()))
                DI.settings.onError(newValue.toString())
                true
            }
        }

        privacyPreference?.setOnPreferenceClickListener { preference -> openScannerSettings(preference) }

        privacyUserAgreement?.setOnPreferenceClickListener { preference ->
            Scanner.startUserAgreement(this)
            true
        }

        // Returning false from a click listener lets the preference's default click handling still
        // run; the two listeners above return true, which stops it.
        privacyCollectPreference?.setOnPreferenceClickListener { preference ->
            Scanner.startPrivacyCollectInfo(this)
            false
        }

        privacyThirdPreference?.setOnPreferenceClickListener { preference ->
            Scanner.startPrivacyThird(this)
            false
        }

        // Writes under the same key that updatePreferenceState reads, so the switch matches the
        // stored value on the next resume.
        shutterPlanEnable?.setOnPreferenceChangeListener { preference, newValue ->
            val isEnabled = newValue as Boolean
            DI.settings.onResult(if (isEnabled) "1" else "0")
            PreferenceUtils.putPreference(this, "open_shutter_enable", isEnabled)
            true
        }

        // Stored under the key read in updatePreferenceState, where a missing value defaults to
        // true.
        translateAutoCorrectEnable?.setOnPreferenceChangeListener { preference, newValue ->
            val isEnabled = newValue as Boolean
            PreferenceUtils.putPreference(this, "translate_auto_correct_enable", isEnabled)
            true
        }
    }

    private fun openScannerSettings(preference: Preference?): Boolean {
        Scanner.startPrivacyList(this)
        return true
    }

    /**
     * Compares the launch action with the app-search setting action; a null action is false.
     */
    private fun isFromAppSearch(): Boolean {
        return intent.action == "com.oplus.ocrscanner.SETTING_APP_SEARCH"
    }

    /**
     * Data reloads and the preference refresh happen before super.onResume. The day-count query
     * runs on the IO dispatcher off the main thread, and its result is not used here.
     */
    override fun onResume() {
        loadSettingPageData()
        updatePreferenceState()
        super.onResume()
        lifecycleScope.launch(Dispatchers.IO) {
            RecordRepository.getInstance().queryDayCounts(this@SettingsActivity)
        }
    }
}
