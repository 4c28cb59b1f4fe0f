/*
 * Hosts the scanner's camera screen. It checks a cached privacy agreement before most setup,
 * routes launch intents through CameraIntentFilter, and forwards lifecycle, key, permission,
 * insets and configuration events to a CameraActivityDelegate. Until privacy is agreed it only
 * opens the privacy page, and the gated callbacks return early. That page's result either finishes
 * the activity or recreates it so a new instance reads the agreement again. Two BroadcastHelper
 * receivers switch back-gesture interception and track the current tab index and count, which
 * decide the options menu's items.
 */
package com.oplus.scanner.ui.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.Insets
import broadcast.BroadcastHelper
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.oplus.scanner.common.base.activities.BaseActivity
import com.oplus.scanner.common.core.contract.Scanner
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.core.mainpage.OrientationViewManager
import com.oplus.scanner.common.utils.ActivityStateUtils
import com.oplus.scanner.common.utils.ActivityUtils
import com.oplus.scanner.common.utils.ClickGuard
import com.oplus.scanner.common.utils.FeatureFlags
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.PkgUtils
import com.oplus.scanner.common.utils.PreferenceUtils
import com.oplus.scanner.common.utils.ShortcutUtils
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.scanner.router.api.init.ComponentInit
import app.camera3.CameraViewHolder
import analytics.gate.PermissionDialogHelper
import analytics.gate.PrivacyPolicyAlert
import res.ids.DimenIds
import res.ids.DrawableIds
import res.ids.StringIds
import capture.stack.ActivityStack
import camera.CameraStateManager
import com.coloros.ocrscanner.R

class CameraActivity : BaseActivity() {
    /**
     * Lazily created. Its onCreate runs only after the privacy check in onCreate passes, which is
     * why most lifecycle forwards below check isPrivacyAgreed first.
     */
    private val activityDelegate by lazy { CameraActivityDelegate() }

    /**
     * Set only by registerShortcutReceiver. onDestroy unregisters shortcutReceiver only when this
     * is true, because the receiver is registered on demand from the add-to-disk menu item.
     */
    private var receiverRegistered = false
    /**
     * Provides both the intent handling used by handleIntent and the action that shortcutReceiver
     * listens for.
     */
    private val mainPageHelper by lazy { CameraIntentFilter(this) }

    /**
     * 主页 Tab 数量，onCreate 时由 activityDelegate 初始化，并随 ON_MAIN_TAB_CHANGED 广播更新。
     * 用于 menu 显示判断。
     */
    private var mainPageTabCount: Int = 1

    /**
     * 内部切换时由 mainTabReceiver 实时更新的 Tab 位置（ON_MAIN_TAB_CHANGED 广播中的页面索引）。
     * 用于 menu 显示判断；-1 表示尚未通过广播更新过，此时 getEffectivePageIndex 回退到按 mode 推算。
     */
    private var mainPageIndex = -1                 // 当前 Tab 位置
    private var toolbar: COUIToolbar? = null
    /**
     * Set when onCreate launches the privacy page and cleared once its result reaches
     * onActivityResult.
     */
    private var privacyPending = false // 是否已跳转隐私页，保存到实例状态以避免重建时重复跳转

    /**
     * Read once per instance and then cached, so agreeing later does not change it here. This is
     * why onActivityResult recreates the activity, letting the new instance read the agreement
     * again.
     */
    private val privacyAgreed by lazy {
        PrivacyPolicyAlert.isPrivacyAgreed(this)
    }
    /**
     * Registered only after the user asks to add a shortcut. When mainPageHelper's action arrives,
     * it posts to the main thread and shows the already-added toast if the window lacks focus and
     * a shortcut now exists.
     */
    private val shortcutReceiver: BroadcastReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                LogUtils2.logDebug(TAG, "onReceive shortcut")
                ThreadUtils.postToMain {
                    showAddToDiskHint(this@CameraActivity)
                }
            }

            private fun showAddToDiskHint(activity: CameraActivity) {
                // 桌面重复toast提示添加
                if (!activity.canSwitchPageByFocus() && ShortcutUtils.hasShortcuts(activity)) {
                    Toast.makeText(
                        activity,
                        activity.getString(StringIds.shortcut_already_added),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * Reads back_anim_enable_key with a default of true. A true or missing extra unregisters
     * backCallback, and false registers it.
     */
    private val backAnimReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context?, intent: Intent?) {
            val disable = intent?.getBooleanExtra("back_anim_enable_key", true) ?: true
            LogUtils2.logDebug(TAG, "backInvokeReceiver enable $disable")
            if (disable) disableBackInterception() else enableBackInterception()
        }
    }

    /**
     * Keeps mainPageIndex and mainPageTabCount in step with tab changes, then invalidates the menu
     * so onCreateOptionsMenu rebuilds it from the new values.
     */
    private val mainTabReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context?, intent: Intent?) {
            val broadcastTaskId = intent?.getIntExtra("main_page_task_id", -1) ?: -1
            // A task id of -1, or a missing extra, applies the broadcast to this instance whatever
            // its task. Any other id must match this activity's taskId, so a tab switch in another
            // task leaves this menu alone.
            if (broadcastTaskId != -1 && broadcastTaskId != taskId) {
                LogUtils2.logDebug(TAG, "ON_MAIN_TAB_CHANGED ignored: broadcastTaskId=$broadcastTaskId, myTaskId=$taskId")
                return
            }
            // A missing index resets the field to -1, which makes getEffectivePageIndex fall back
            // to the camera mode.
            mainPageIndex = intent?.getIntExtra("main_page_index", -1) ?: -1
            // 使用广播携带的 tabCount 同步更新
            mainPageTabCount = intent?.getIntExtra(
                "main_page_tab_count",
                1
            )
                ?: 1
            LogUtils2.logDebug(TAG, "ON_MAIN_TAB_CHANGED received: mainPageIndex=$mainPageIndex, mainPageTabCount=$mainPageTabCount, taskId=$taskId")
            this@CameraActivity.invalidateOptionsMenu()
        }
    }

    private val mainPageController: OrientationViewManager = OrientationViewManager()

    /**
     * Registered and unregistered with the platform back dispatcher by backAnimReceiver, and
     * removed in onDestroy. It goes through onBackPressed, so the same guards apply.
     */
    private val backCallback = OnBackInvokedCallback {
        onBackPressed()
    }

    override fun shouldSetupToolbar(): Boolean = true

    /**
     * Clears the title, makes the app bar transparent and positions it through mainPageController.
     * It replaces only the top padding with a dimension resource and sets the back and overflow
     * icons before calling the base class.
     */
    override fun onToolbarReady(appBarLayout: AppBarLayout, toolbar: COUIToolbar) {
        setTitle("")
        appBarLayout.setBackgroundColor(getColor(android.R.color.transparent))
        mainPageController.updateAppBarPosition(this)
        toolbar.setPadding(
            toolbar.paddingLeft,
            toolbar.resources.getDimensionPixelSize(DimenIds.toolbar_padding_top),
            toolbar.paddingRight,
            toolbar.paddingBottom
        )
        toolbar.setNavigationIcon(DrawableIds.ic_toolbar_back)
        toolbar.overflowIcon = AppCompatResources.getDrawable(this, DrawableIds.ic_toolbar_overflow)
        this.toolbar = toolbar

        // Each dismissal of the overflow popup calls DI.preview.clickMenu.
        toolbar.setPopupWindowOnDismissListener {
            DI.preview.clickMenu()
        }

        super.onToolbarReady(appBarLayout, toolbar)
    }

    /**
     * Insets reach the delegate only once privacy is agreed, because only then has the delegate
     * been set up in onCreate.
     */
    override fun applyWindowInsets(insets: Insets) {
        super.applyWindowInsets(insets)
        if (!isPrivacyAgreed()) {
            return
        }
        activityDelegate.onApplyWindowInsets(insets)
    }

    /**
     * Window focus decides whether back presses are honoured. Without focus it logs a warning and
     * returns false, and shortcutReceiver uses the same result to decide whether to toast.
     */
    fun canSwitchPageByFocus(): Boolean {
        val focused = hasWindowFocus()
        LogUtils2.logDebug(TAG, "canSwitchPageByFocus focused=$focused")
        if (!focused) {
            LogUtils2.logWarn(TAG, "ignore page switch: no window focus")
        }
        return focused
    }

    /**
     * Acts only on the privacy page result while the cached agreement is still false. Result code
     * 6002 finishes the activity and any other code recreates it. In both cases privacyPending is
     * cleared.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils2.logDebug(TAG, "onActivityResult $requestCode $resultCode")
        if (requestCode == REQUEST_CODE_PRIVACY && !isPrivacyAgreed()) {
            if (resultCode == 6002) {
                finish()
            } else {
                recreate()
            }
            privacyPending = false
        }
    }

    /**
     * Back is swallowed when privacy is not agreed, when the window has no focus, or when the
     * delegate reports an active module; otherwise it goes to the dispatcher. Both the toolbar
     * home item and backCallback enter here.
     */
    override fun onBackPressed() {
        if (!isPrivacyAgreed()) {
            return
        }
        if (!canSwitchPageByFocus()) {
            return
        }
        if (activityDelegate.hasActiveModule()) {
            return
        }
        onBackPressedDispatcher.onBackPressed()
    }

    /**
     * The delegate sees the new configuration first. When portrait is forced the activity is
     * recreated, and mainPageController's callback repositions the app bar.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!isPrivacyAgreed()) {
            return
        }
        activityDelegate.onConfigurationChanged(newConfig)
        if (shouldForcePortrait()) recreate()
        mainPageController.onConfigurationChangedRect(
            newConfig = newConfig,
            callback = {
                mainPageController.updateAppBarPosition(this@CameraActivity)
            }
        )
    }

    /**
     * Intent handling runs before the privacy check, so the referrer and save action are recorded
     * even before agreement. Everything after the check, including the layout and receiver
     * registration, runs only once privacy is agreed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils2.logDebug(TAG, "onCreate")
        PkgUtils.setReferrer(PkgUtils.getActivityReferrer(this, false))
        // A failure while reading the intent is logged and does not stop creation.
        runCatching {
            // A recreate started by onNewIntent carries from_new_intent. Saved state is then
            // ignored and enterScanner is not called again, since onNewIntent already called it. A
            // normal launch handles the intent together with saved state and reports entry.
            val isFromNewIntent = intent.getBooleanExtra("from_new_intent", false)
            if (!isFromNewIntent) {
                handleIntent(intent, savedInstanceState)
                DI.preview.enterScanner(PkgUtils.getLaunchSource(this), CameraStateManager.getSaveAction())
            } else {
                handleIntent(intent, null)
            }
        }.onFailure {
            LogUtils2.logError(TAG, "intent error ${it.message}")
        }
        if (!isPrivacyAgreed()) {
            // When the activity is recreated while the privacy page is already open, the saved
            // to_privacy flag stops it launching a second time.
            if (savedInstanceState?.getBoolean("to_privacy") == true) {
                return
            }
            privacyPending = true
            // The result comes back to onActivityResult with REQUEST_CODE_PRIVACY, and the rest of
            // setup is skipped for this instance.
            Scanner.startPrivacy(this, intent.action, intent.extras, REQUEST_CODE_PRIVACY)
            return
        }
        ActivityUtils.setupActivity(this)
        activityDelegate.onCreate(this, savedInstanceState)
        // Seeds the tab count the menu uses until mainTabReceiver delivers one.
        mainPageTabCount = activityDelegate.getDefaultTab()
        LogUtils2.logDebug(TAG, "onCreate: mainPageTabCount=$mainPageTabCount, intent.action=${intent.action}")
        setContentView(R.layout.activity_camera)
        // The delegate receives three containers from activity_camera, so setContentView must come
        // before this call.
        activityDelegate.onCameraViewReady(
            CameraViewHolder(
                operateContainer = findViewById(R.id.camera_controls_layout),
                previewContainer = findViewById(R.id.main_page_content_layout),
                fullContainer = findViewById(R.id.camera_layout)
            )
        )
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val activityStack = ActivityStack.getInstance()
        // Registered under localClassName, and onDestroy unregisters with the same key.
        activityStack.register(localClassName, this)
        // Both receivers are removed in onDestroy only when privacy is agreed, which matches this
        // registration happening only after agreement.
        BroadcastHelper.registerReceiver("back_anim_enable", backAnimReceiver)
        BroadcastHelper.registerReceiver("on_main_tab_changed", mainTabReceiver)
        if (shouldForcePortrait()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        mainPageController.setLayouts(
            findViewById(R.id.main_page_content_layout),
            findViewById(R.id.camera_layout)
        )
    }

    /**
     * Visibility depends on the effective page index, the tab count, the export check and the
     * launching intent. An export build on index 7 with image translation supported is in
     * correction mode, yet showTranslateAutoCorrectMenu makes showMenu true, so the auto-correct
     * item shows while add-to-disk and settings are hidden. A non-export build launched with the
     * main-page action and two tabs inflates nothing.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        LogUtils2.logDebug(TAG, "onCreateOptionsMenu called, menu=$menu")
        runCatching {
            val effectivePageIndex = getEffectivePageIndex()
            val isExport = PkgUtils.isExport(this)
            // Export builds, note OCR requests and document scan requests count as correction
            // mode, which suppresses the regular menu unless a translate condition below holds.
            val correctionMode = isExport ||
                    intent.getBooleanExtra("extra_note_ocr", false) ||
                    intent.getBooleanExtra("is_request_doc_scan", false)
            val onlyOneTranslateTabWithImage = mainPageTabCount == 1
                    && effectivePageIndex == 7
                    && isImageTranslationSupported()
            val showTranslateAutoCorrectMenu = PkgUtils.isExport(this) && effectivePageIndex == 7
                    && isImageTranslationSupported()
            val showMenu = (!correctionMode && intent.action != "coloros.intent.action.SCANNER_MAIN_PAGE")
                    || onlyOneTranslateTabWithImage
                    || showTranslateAutoCorrectMenu
            val correctionVisible = onlyOneTranslateTabWithImage || showTranslateAutoCorrectMenu
            LogUtils2.logDebug(
                TAG,
                "onCreateOptionsMenu: mainPageTabCount=$mainPageTabCount, " +
                        "effectivePageIndex=$effectivePageIndex, " +
                        "onlyOneTranslateTabWithImage=$onlyOneTranslateTabWithImage, " +
                        "showMenu=$showMenu, " +
                        "intent.action=${intent.action}, " +
                        "correctionVisible=$correctionVisible, " +
                        "taskId=$taskId"
            )
            if (showMenu) {
                menuInflater.inflate(R.menu.menu_main, menu)
                menu?.findItem(R.id.action_translate_auto_correct)?.let { correctionItem ->
                    correctionItem.isVisible = correctionVisible
                    if (correctionItem.isVisible) {
                        // Defaults to enabled, matching the default read when the item is toggled
                        // in onOptionsItemSelected.
                        val defaultEnabled = true
                        val correctionEnabled = PreferenceUtils.getPreference(
                            this,
                            "translate_auto_correct_enable",
                            defaultEnabled
                        )
                        correctionItem.title = getString(
                            if (correctionEnabled) StringIds.translate_auto_correct_enabled else StringIds.translate_auto_correct_disabled
                        )
                        correctionItem.setIcon(
                            if (correctionEnabled) R.drawable.ic_auto_correct_on else R.drawable.ic_auto_correct_off
                        )
                        menu?.findItem(R.id.action_add_to_disk)?.isVisible = false
                        menu?.findItem(R.id.action_settings)?.isVisible = false
                    }
                }
            }
        }.onFailure { LogUtils2.logDebug(TAG, "onCreateOptionsMenu $it") }
        // Reached even when building the menu throws, because the failure is only logged.
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * shortcutReceiver is unregistered before the privacy check because its registration does not
     * sit behind that check. The remaining cleanup mirrors what onCreate registered after
     * agreement.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtils2.logDebug(TAG, "onDestroy")
        if (receiverRegistered) {
            unregisterReceiver(shortcutReceiver)
        }
        if (!isPrivacyAgreed()) {
            return
        }
        activityDelegate.onDestroy()
        val activityStack = ActivityStack.getInstance()
        activityStack.unregister(localClassName)
        BroadcastHelper.unregisterReceiver(backAnimReceiver)
        BroadcastHelper.unregisterReceiver(mainTabReceiver)
        unregisterBackCallback()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        LogUtils2.logDebug(TAG, "on key down, code=$keyCode")
        // The delegate returns null for keys it does not handle, and those fall back to the base
        // implementation. onKeyUp below works the same way.
        return activityDelegate.onKeyDown(keyCode, event) ?: super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        LogUtils2.logDebug(TAG, "on key up, code=$keyCode")
        return activityDelegate.onKeyUp(keyCode, event) ?: super.onKeyUp(keyCode, event)
    }

    /**
     * Updates the referrer, intent handling, entry reporting and the delegate first. An action
     * other than null, the main-page action or ACTION_MAIN then gets from_new_intent, replaces the
     * activity intent and triggers a recreate, so the new onCreate skips saved state.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val newAction = intent?.action
        val isMultiIntent = newAction != null
                && newAction != "coloros.intent.action.SCANNER_MAIN_PAGE"
                && newAction != Intent.ACTION_MAIN
        LogUtils2.logDebug(
            TAG,
            "onNewIntent: newAction=$newAction, taskId=$taskId, willSetIntentAndRecreate=$isMultiIntent"
        )
        PkgUtils.setReferrer(PkgUtils.getActivityReferrer(this, false))
        handleIntent(intent, null)
        DI.preview.enterScanner(PkgUtils.getLaunchSource(this), CameraStateManager.getSaveAction())
        activityDelegate.onNewIntent(intent)
        if (intent == null) return
        val currentAction = intent.action
        if (currentAction == null
            || currentAction == "coloros.intent.action.SCANNER_MAIN_PAGE"
            || currentAction == Intent.ACTION_MAIN
        ) return
        intent.putExtra("from_new_intent", true)
        setIntent(intent)
        recreate()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Rapid repeated clicks are consumed without any action.
        if (ClickGuard.isRapidClick()) return true
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.action_translate_auto_correct -> {
                // Flips the stored auto-correct flag, invalidates the menu so its title and icon
                // follow, and toasts the new state. For example, a stored true is written as false
                // and the turned-off text is shown.
                val enabled = PreferenceUtils.getPreference(
                    this,
                    "translate_auto_correct_enable",
                    true
                )
                PreferenceUtils.putPreference(
                    this,
                    "translate_auto_correct_enable",
                    !enabled
                )
                invalidateOptionsMenu()
                val toastContent: CharSequence = if (!enabled) {
                    getString(StringIds.translate_auto_correct_turned_on)
                } else {
                    getString(StringIds.translate_auto_correct_turned_off)
                }
                showTranslateToast(toastContent)
            }
            R.id.action_add_to_disk -> {
                // When a shortcut already exists it only toasts and reports. Otherwise the
                // receiver is registered before the shortcut request, so the follow-up broadcast
                // can be caught.
                if (ShortcutUtils.hasShortcuts(this)) {
                    Toast.makeText(
                        this,
                        getString(StringIds.shortcut_already_added),
                        Toast.LENGTH_SHORT
                    ).show()
                    DI.preview.clickAddToDisk(true)
                    return true
                }
                registerShortcutReceiver()
                ShortcutUtils.addShortcut(
                    this,
                    ComponentInit.findRouterClass("activity_camera"),
                    Intent.ACTION_MAIN,
                    StringIds.camera_shortcut_label,
                    DrawableIds.ic_camera_shortcut,
                    false
                )
                DI.preview.clickAddToDisk(false)
            }
            R.id.action_settings -> {
                Scanner.startSettings(this)
                DI.preview.clickSettings()
            }
        }
        // Every item, recognised or not, is reported as handled.
        return true
    }

    override fun onPause() {
        super.onPause()
        if (!isPrivacyAgreed()) {
            return
        }
        activityDelegate.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (!isPrivacyAgreed()) {
            return
        }
        // For request code 10 it reapplies forced portrait before the delegate sees the result.
        if (requestCode == 10 && shouldForcePortrait()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        activityDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // Turns off the root view's back animation when the state check fails, even before privacy
        // is agreed.
        if (!ActivityStateUtils.isActivityStateValid(this)) {
            ActivityUtils.setRootViewBackAnimEnabled(this, false)
        }
        if (!isPrivacyAgreed()) {
            return
        }
        activityDelegate.onResume()
        // Rebuilds the menu on resume only when the auto-correct item would be visible, so its
        // title and icon are refreshed from the stored preference.
        if (shouldRefreshMenu()) {
            invalidateOptionsMenu()
        }
    }

    /**
     * save_action is read back by handleIntent, and to_privacy by onCreate, in the recreated
     * instance.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("save_action", CameraStateManager.getSaveAction())
        outState.putBoolean("to_privacy", privacyPending)
        activityDelegate.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        if (!isPrivacyAgreed()) {
            return
        }
        activityDelegate.onStart()
    }

    override fun onStop() {
        super.onStop()
        if (!isPrivacyAgreed()) {
            return
        }
        activityDelegate.onStop()
    }

    private fun enableBackInterception() {
        registerBackCallback()
    }

    private fun disableBackInterception() {
        unregisterBackCallback()
    }

    private fun isPrivacyAgreed(): Boolean {
        return privacyAgreed
    }

    /**
     * Prefers the index from mainTabReceiver. While that is -1, it derives one from
     * CameraStateManager, and the first matching mode in the listed order wins. For example,
     * capture mode gives 3 when offline mode is on and 2 otherwise, and no matching mode gives 1.
     */
    private fun getEffectivePageIndex(): Int {
        if (mainPageIndex >= 0) {
            return mainPageIndex
        }
        return when {
            CameraStateManager.isCameraMode() -> 4
            CameraStateManager.isTranslateMode() -> 7
            CameraStateManager.isCaptureMode() -> if (FeatureFlags.isOfflineMode()) 3 else 2
            CameraStateManager.isDocumentMode() -> 5
            CameraStateManager.isCertificateMode() -> 1
            CameraStateManager.isPhotoMode() || CameraStateManager.isFilterMode() || CameraStateManager.isScanMode() ->
                6
            CameraStateManager.isTextMode() -> 8
            else -> 1
        }
    }

    /**
     * Each call registers shortcutReceiver for mainPageHelper's action and marks it registered, so
     * onDestroy can unregister it.
     */
    private fun registerShortcutReceiver() {
        val filter = IntentFilter()
        filter.addAction(mainPageHelper.getAction())
        registerReceiver(shortcutReceiver, filter, 2)
        receiverRegistered = true
    }

    /**
     * Portrait is forced only when PermissionDialogHelper reports every permission held and
     * ActivityUtils does not report the device as supported.
     */
    private fun shouldForcePortrait(): Boolean {
        return PermissionDialogHelper.hasAllPermissions(this) && !ActivityUtils.isSupportedDevice()
    }

    /**
     * The main-page action always goes to mainPageHelper. For other intents, a saved save_action
     * is restored into CameraStateManager instead of processing the intent, and without one the
     * intent goes to mainPageHelper.
     */
    private fun handleIntent(intent: Intent?, savedInstanceState: Bundle?) {
        if (intent == null) return
        if (intent.action == "coloros.intent.action.SCANNER_MAIN_PAGE") {
            mainPageHelper.handleIntent(this, intent)
        } else if (savedInstanceState != null && savedInstanceState.containsKey("save_action")) {
            val saveAction = savedInstanceState.getInt("save_action", 1)
            CameraStateManager.setSaveAction(saveAction)
        } else {
            mainPageHelper.handleIntent(this, intent)
        }
    }

    /**
     * Repeats the auto-correct visibility rule from onCreateOptionsMenu. The two must stay in
     * step, or onResume refreshes the menu at the wrong times.
     */
    private fun shouldRefreshMenu(): Boolean {
        val effectivePageIndex = getEffectivePageIndex()
        val onlyOneTranslateTabWithImage = mainPageTabCount == 1
                && effectivePageIndex == 7
                && isImageTranslationSupported()
        val showTranslateAutoCorrectMenu = PkgUtils.isExport(this)
                && effectivePageIndex == 7
                && isImageTranslationSupported()
        return onlyOneTranslateTabWithImage || showTranslateAutoCorrectMenu
    }

    /**
     * Returns true only when the translation package is installed and its meta-data holds
     * support_image_translation with the integer 1. Missing meta-data, a missing package or a
     * SecurityException all yield false.
     */
    private fun isImageTranslationSupported(): Boolean {
        return try {
            val info = packageManager.getApplicationInfo(
                "com.coloros.translate",
                PackageManager.GET_META_DATA
            )
            info.metaData?.getInt("support_image_translation") == 1
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtils2.logDebug(TAG, "checkImageTranslationSupport: translate app not found")
            false
        } catch (e: SecurityException) {
            LogUtils2.logErrorWithCause(TAG, "checkImageTranslationSupport error: ${e.message}", e)
            false
        }
    }


    /**
     * Shows a custom-view toast with the translation app's icon, or hides the image when the
     * package is missing. It cancels the toast after 1000 ms, earlier than LENGTH_SHORT would.
     */
    private fun showTranslateToast(text: CharSequence) {
        val layout = LayoutInflater.from(this).inflate(R.layout.dialog_custom_toast_layout, null)
        layout.findViewById<TextView>(R.id.text).text = text
        try {
            val icon = packageManager.getApplicationIcon("com.coloros.translate")
            layout.findViewById<ImageView>(R.id.image).setImageDrawable(icon)
            layout.findViewById<ImageView>(R.id.image).visibility = View.VISIBLE
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtils2.logDebug(TAG, "showTranslateIconToast: translate app icon not found")
            layout.findViewById<ImageView>(R.id.image).visibility = View.GONE
        }
        val toast = Toast.makeText(this, "", Toast.LENGTH_SHORT)
        toast.view = layout
        toast.show()
        Handler(Looper.getMainLooper()).postDelayed({
            toast.cancel()
        }, 1000)
    }

    /**
     * Registers at default priority. backAnimReceiver decides when this and the unregister below
     * run.
     */
    private fun registerBackCallback() {
        onBackInvokedDispatcher.registerOnBackInvokedCallback(
            OnBackInvokedDispatcher.PRIORITY_DEFAULT,
            backCallback
        )
    }

    private fun unregisterBackCallback() {
        onBackInvokedDispatcher.unregisterOnBackInvokedCallback(backCallback)
    }

    companion object {
        private const val TAG = "CameraActivity"
        /**
         * Request code shared by Scanner.startPrivacy in onCreate and the check in
         * onActivityResult.
         */
        private const val REQUEST_CODE_PRIVACY = 5001
    }
}
