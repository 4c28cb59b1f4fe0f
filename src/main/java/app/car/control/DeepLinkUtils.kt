/*
 * Decides which text actions a selection popup offers and carries them out through other installed
 * apps and system intents. initSupportFlags, or initTranslateSupport and initCalculatorSupport,
 * reads other apps' manifest metadata through PackageManager and caches the results in private
 * flags. isTranslateSupported and isCalculatorSupported later read those flags. If they are read
 * before initialisation, the flags stay false and no translate item is built. directTranslate
 * re-checks the translation app on each call, then uses the cached flags to pick one of three
 * routes. Copy, web search and share each start a single system action.
 */
package app.car.control

import android.annotation.SuppressLint
import android.app.SearchManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.widget.Toast
import app.popup.DeepLinkPopupItem
import app.selection.ItemManager
import com.oplus.supertext.core.utils.MiscUtils
import com.oplus.supertext.core.utils.SuperTextLog
import com.oplus.supertext.interfaces.PopupItem
import com.oplus.supertext.ostatic.DrawableRes
import com.oplus.supertext.ostatic.StringRes

/**
 * @ClassName DeepLinkUtils Deep Link 工具类
 */
object DeepLinkUtils {

    private const val TAG: String = "DeepLinkUtils"

    /**
     * Set only by initTranslateSupport, and true only when both the direct service and the direct
     * UI package declare the translate metadata key.
     */
    private var supportDirectTranslate = false //公共key：智能直译
    /**
     * Set only by initTranslateSupport, combining isUnifiedTranslateSupported with
     * IS_SDK_ABOVE_33.
     */
    private var supportUnifiedTranslate = false //公共key：统一触发路由
    /**
     * initTranslateSupport applies the IS_SDK_ABOVE_33 gate to this flag, but directTranslate
     * overwrites it with isTranslateAppSupported alone.
     */
    private var supportTranslateApp = false
    /**
     * 系统翻译面板所在的包名
     */
    private var translationPanelPackage: String? = null
    /**
     * Written only by initCalculatorSupport; stays false until it runs.
     */
    private var supportCalculator = false
    /**
     * Strict comparison, so this is true only on API 34 and later.
     */
    private val IS_SDK_ABOVE_33 = Build.VERSION.SDK_INT > 33
    /**
     * Inclusive comparison, so this is true on API 36 and later.
     */
    private val IS_SDK_ABOVE_36 = Build.VERSION.SDK_INT >= 36

    /**
     * @return 场景服务的 metadata 中是否声明支持文本 Deep Link
     */
    @JvmStatic
    fun isDeepLinkSupported(context: Context): Boolean {
        // Stays false when the scene service package is missing, because only
        // NameNotFoundException is caught and the getBoolean assignment is skipped.
        var result = false
        try {
            val applicationInfo: ApplicationInfo = context.packageManager.getApplicationInfo(
                "com.coloros.sceneservice",
                PackageManager.GET_META_DATA
            )
            val bundle = applicationInfo.metaData
            // Bundle.getBoolean returns false when the key is absent, so a package without the
            // declaration reads as unsupported.
            result = bundle.getBoolean("support_text_deeplink")
        } catch (e: PackageManager.NameNotFoundException) {
            SuperTextLog.error(TAG, e.message.toString())
        }
        SuperTextLog.error(TAG, "check deep link route support: $result")
        return result
    }

    /**
     * @Description 给定 action，在 OCR 扫描应用中查找符合的 Activity
     */
    private fun hasActivityForIntent(context: Context, action: String): Boolean {
        // Any Throwable from the query yields false, so a package-manager failure looks the same
        // as no matching activity.
        return try {
            val intent = Intent(action)
            intent.setPackage("com.coloros.ocrscanner")
            val receivers = context.packageManager.queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY
            )
            // True when at least one activity in the OCR scanner package handles the action with
            // the default category.
            receivers.size > 0
        } catch (t: Throwable) {
            false
        }
    }

    /**
     * @Description 复制链接
     */
    @JvmStatic
    @SuppressLint("ClipboardManagerDetector")
    fun copyToClipboard(context: Context, link: String) {
        // The clip is set even for an empty link; the only difference is which toast follows.
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        try {
            // The label is null, so only the text itself goes to the clipboard.
            val clip: ClipData = ClipData.newPlainText(null, link)
            clipboard.setPrimaryClip(clip)

            if (!TextUtils.isEmpty(link)) {
                Toast.makeText(
                    context, StringRes.copied, Toast.LENGTH_SHORT
                ).show()
            } else {
                // 复制内容为空时的提示
                Toast.makeText(
                    context, StringRes.copyEmpty, Toast.LENGTH_SHORT
                ).show()
            }
        } catch (t: Throwable) {
            SuperTextLog.error(TAG, "copyLink error=" + t.message)
        }
    }

    /**
     * Always builds the input-box variant, so the select-all item is included.
     */
    @JvmStatic
    fun buildDefaultMenuItems(context: Context, itemManager: ItemManager?): ArrayList<DeepLinkPopupItem> {
        return buildMenuItems(context, true, itemManager)
    }

    @JvmStatic
    fun buildMenuItems(
        context: Context, isInputBox: Boolean, itemManager: ItemManager?
    ): ArrayList<DeepLinkPopupItem> {
        // Items are added in a fixed order: copy, search, select-all (input box only), translate
        // (when supported), share. For example, isInputBox false with no translation gives copy,
        // search, share.
        val menuItems: ArrayList<DeepLinkPopupItem> = ArrayList()

        //构建泡泡"复制"item
        val copy = DeepLinkPopupItem(
            context.getDrawable(DrawableRes.copyIcon), context.getString(StringRes.copy), PopupItem.COPY, "copy"
        )
        copy.B(3)
        menuItems.add(copy)

        val searchItem = DeepLinkPopupItem(
            context.getDrawable(DrawableRes.searchIcon), context.getString(StringRes.search), PopupItem.SEARCH, "search"
        )
        searchItem.B(3)
        menuItems.add(searchItem)

        if (isInputBox) {
            // The checked select-all icon is used whenever an itemManager is supplied; the plain
            // icon is used only when it is null.
            val selectAll: Drawable?
            if (itemManager == null) {
                selectAll = context.getDrawable(DrawableRes.selectAllIcon)
            } else {
                selectAll = context.getDrawable(DrawableRes.selectAllCheckedIcon)
            }

            //构建泡泡"全选"item
            val allSelect = DeepLinkPopupItem(
                selectAll, context.getString(StringRes.selectAll), PopupItem.ALL_SELECT, "selectAll"
            )
            allSelect.B(3)
            menuItems.add(allSelect)
        }

        // Reads the cached flags, so the translate item appears only after initTranslateSupport,
        // or an earlier directTranslate call, has set one of them.
        if (isTranslateSupported) {
            //构建泡泡"翻译"item
            val translate = DeepLinkPopupItem(
                context.getDrawable(DrawableRes.translateIcon), context.getString(StringRes.translate), PopupItem.TRANSLATE, "translate"
            )
            translate.B(3)
            menuItems.add(translate)
        }

        //构建泡泡"分享"item
        val share = DeepLinkPopupItem(
            context.getDrawable(DrawableRes.shareIcon), context.getString(StringRes.share), PopupItem.SHARE, "share"
        )
        share.B(3)
        menuItems.add(share)

        //有 itemManager 时交由其过滤菜单项
        return itemManager?.filterItems(menuItems, isInputBox) ?: menuItems
    }

    /**
     * Routes in priority order: the translation app panel, then unified translate, then a
     * foreground service in the direct service package. Any failure is logged, not thrown.
     */
    @JvmStatic
    fun directTranslate(context: Context, content: String) {
        try {
            // This must run before the panel intent is built, because isTranslateAppSupported also
            // sets translationPanelPackage, which becomes the target package.
            supportTranslateApp = isTranslateAppSupported(context)
            SuperTextLog.debug(
                TAG,
                "directTranslateAction supportDirectTranslate=" + supportDirectTranslate + "  " + supportUnifiedTranslate + " " + content
            )

            if (supportTranslateApp) {
                val it = Intent("oplus.intent.action.GLOBAL_TRANSLATION_PANEL")
                it.setPackage(translationPanelPackage)
                it.putExtra("extra_from_package", context.packageName)
                it.putExtra("extra_source", content)
                // Only gallery callers get the extra_type value; other callers send the panel
                // intent without it.
                if (context.packageName == "com.coloros.gallery" || context.packageName == "com.coloros.gallery3d") {
                    it.putExtra("extra_type", "10")
                }
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(it)
            } else if (supportUnifiedTranslate) {
                val intent = Intent("oplus.intent.action.UNIFIED_TRANSLATE")
                intent.putExtra("src_text", content)
                intent.putExtra("source_app", context.packageName)
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } else {
                // This fallback runs whenever neither earlier flag is set, without checking
                // supportDirectTranslate.
                val intent = Intent("oplus.intent.action.TEXT_INTENT_TRANSLATE")
                intent.putExtra("intent_translate_data", content)
                intent.setPackage("com.coloros.colordirectservice")
                context.startForegroundService(intent)
            }
        } catch (t: Throwable) {
            SuperTextLog.error(TAG, "directTranslateAction error: " + t.message)
        }
    }

    /**
     * Must run before the menu is built or the calculator flag is read, since both depend on the
     * flags set here.
     */
    @JvmStatic
    fun initSupportFlags(context: Context) {
        initTranslateSupport(context) //初始化supportTranslate flag
        initCalculatorSupport(context) //初始化supportCalculator flag
    }

    @JvmStatic
    fun initCalculatorSupport(context: Context) {
        // Installation and version are probed separately; each failure only logs and leaves its
        // own result false.
        var isInstalled = false
        try {
            context.packageManager.getApplicationInfo("com.coloros.calculator", 0)
            isInstalled = true
        } catch (t: Throwable) {
            SuperTextLog.error(TAG, "getApplicationInfo failed:" + t.message)
        }

        var versionSupport = false
        try {
            val packageInfo = context.packageManager.getPackageInfo("com.coloros.calculator", 0)
            SuperTextLog.debug(TAG, packageInfo.longVersionCode.toString())
            // For example, a version code of 14003005 fails the check and 14003006 passes, so the
            // flag goes true only for an installed package at or above this code.
            versionSupport = packageInfo.longVersionCode >= 14003006L
        } catch (e: Exception) {
            SuperTextLog.error(TAG, "getPackageInfo failed:" + e.message)
        }

        supportCalculator = isInstalled && versionSupport
        SuperTextLog.debug(TAG, "supportCalculator isInstalled=$isInstalled versionSupport=$versionSupport")
    }



    /**
     * @Description 初始化是否支持系统翻译（全局翻译、直接翻译、智能直译UI和翻译APP主体）的开关
     */
    @JvmStatic
    fun initTranslateSupport(context: Context) {
        // Each metadata lookup has its own try, so a missing direct service package does not stop
        // the direct UI lookup.
        var supportDirectTranslateLocal = false
        var supportDirectUI = false

        try {
            val applicationInfo: ApplicationInfo = context.packageManager.getApplicationInfo(
                "com.coloros.colordirectservice", PackageManager.GET_META_DATA
            )
            val bundle = applicationInfo.metaData
            supportDirectTranslateLocal = bundle.getBoolean("support_text_intent_translate")
        } catch (t: Throwable) {
            SuperTextLog.error(TAG, "get metadata failed:" + t.message)
        }

        try {
            val applicationInfo: ApplicationInfo = context.packageManager.getApplicationInfo(
                "com.coloros.directui", PackageManager.GET_META_DATA
            )
            val bundle = applicationInfo.metaData
            supportDirectUI = bundle.getBoolean("support_text_intent_translate")
        } catch (t: Throwable) {
            SuperTextLog.error(TAG, "get metadata failed:" + t.message)
        }

        val supportUnifiedTranslateLocal = isUnifiedTranslateSupported(context)
        val supportTranslateAppLocal = isTranslateAppSupported(context)
        // The unified and app flags also require IS_SDK_ABOVE_33. The direct flag needs both
        // metadata reads to return true.
        supportUnifiedTranslate = supportUnifiedTranslateLocal && IS_SDK_ABOVE_33
        supportTranslateApp = supportTranslateAppLocal && IS_SDK_ABOVE_33
        supportDirectTranslate = supportDirectUI && supportDirectTranslateLocal

        SuperTextLog.debug(
            TAG,
            "initSupportTranslate supportDirectUI=$supportDirectUI " +
                    "supportDirect=$supportDirectTranslateLocal " +
                    "supportUnifiedTranslate=$supportUnifiedTranslate supportTranslateApp=$supportTranslateApp"
        )
    }

    /**
     * @Description 是否支持直接触发翻译（支持其一即可）：智能直译、统一触发、翻译app主体
     */
    @JvmStatic
    val isTranslateSupported: Boolean
        get() = supportDirectTranslate || supportUnifiedTranslate || supportTranslateApp

    /**
     * @param context
     * @param url 触发网页搜索的关键词
     *
     * @Description 调用网页搜索方法
     */
    @JvmStatic
    fun webSearch(context: Context, url: String) {
        // Only a masked form of the query is logged. An empty query, or no activity resolving the
        // web-search intent, means nothing starts.
        SuperTextLog.info(TAG, "searchText = " + url.maskMiddle())
        if (!url.isEmpty()) {
            val intent = Intent(Intent.ACTION_WEB_SEARCH)
            intent.putExtra(SearchManager.QUERY, url)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            val resolveInfo = intent.resolveActivity(context.packageManager)
            if (resolveInfo != null) {
                context.startActivity(intent)
            }
        }
    }

    /**
     * Empty text does nothing. The chooser has an empty title, and startActivity failures are not
     * caught here.
     */
    @JvmStatic
    fun shareText(context: Context, url: String) {
        SuperTextLog.info(TAG, "shareText = " + url.maskMiddle())
        if (!url.isEmpty()) {
            val intent = Intent(Intent.ACTION_SEND)
            intent.setType("text/plain")
            intent.putExtra(Intent.EXTRA_TEXT, url)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(Intent.createChooser(intent, ""))
        }
    }

    /**
     * The local variable shadows the cached field, so this only returns a value and never updates
     * supportUnifiedTranslate. Any lookup failure, such as a missing package, ends in false.
     */
    fun isUnifiedTranslateSupported(context: Context): Boolean {
        var supportUnifiedTranslate = false
        try {
            var applicationInfo: ApplicationInfo = context.packageManager.getApplicationInfo(
                "com.coloros.ocrscanner", PackageManager.GET_META_DATA
            )
            var bundle = applicationInfo.metaData
            val ocrSupport = bundle.getBoolean("is_support_unified_translate") &&
                    hasActivityForIntent(context, "oplus.intent.action.UNIFIED_TRANSLATE")

            // On API 36 and up only the OCR scanner check counts. Below that, the translate engine
            // must also declare screen translator support.
            if (IS_SDK_ABOVE_36) {
                supportUnifiedTranslate = ocrSupport
            } else {
                applicationInfo = context.packageManager.getApplicationInfo(
                    "com.coloros.translate.engine", PackageManager.GET_META_DATA
                )
                bundle = applicationInfo.metaData
                supportUnifiedTranslate =
                    (ocrSupport && bundle.getBoolean("isScreenTranslatorSupport"))
            }
        } catch (t: Throwable) {
            SuperTextLog.error(TAG, "get metadata failed:" + t.message)
        }
        return supportUnifiedTranslate
    }

    /**
     * Prefers com.oplus.translate and falls back to com.coloros.translate. If neither is enabled,
     * it returns false early and leaves translationPanelPackage unchanged.
     */
    private fun isTranslateAppSupported(context: Context): Boolean {
        var packageName = "com.oplus.translate"
        var supportTranslate = false

        // 优先使用 com.oplus.translate，若不存在再用 com.coloros.translate
        if (!MiscUtils.isAppEnabled(context, packageName)) {
            packageName = "com.coloros.translate"
            if (!MiscUtils.isAppEnabled(context, packageName)) {
                SuperTextLog.debug(TAG, "supportTranslateAPP: com.oplus.translate and com.colors.translate is don't exist")
                return false
            }
        }

        try {
            //查看翻译APP是否支持提供系统翻译能力
            var applicationInfo: ApplicationInfo = context.packageManager.getApplicationInfo(
                packageName, PackageManager.GET_META_DATA
            )
            var bundle = applicationInfo.metaData
            // Unlike the other metadata keys, this one is read as an int, and any value of 1 or
            // more counts as support.
            val supportPanel = bundle.getInt("support_text_translation_panel") >= 1

            if (IS_SDK_ABOVE_36) {
                supportTranslate = supportPanel
            } else {
                //查看翻译引擎APP是否支持对屏幕进行翻译
                applicationInfo = context.packageManager.getApplicationInfo(
                    "com.coloros.translate.engine", PackageManager.GET_META_DATA
                )
                bundle = applicationInfo.metaData
                supportTranslate = supportPanel && bundle.getBoolean("isScreenTranslatorSupport")
            }
        } catch (t: Throwable) {
            SuperTextLog.error(TAG, "get metadata failed:" + t.message)
        }
        // Assigned even when the metadata read above threw, so the panel package reflects the
        // chosen app, not whether it supports the panel.
        translationPanelPackage = packageName
        return supportTranslate
    }

    /**
     * Returns the cached value from initCalculatorSupport and does no new lookup.
     */
    fun isCalculatorSupported(): Boolean {
        return supportCalculator
    }
}
