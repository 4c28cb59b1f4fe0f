/*
 * Shows the scan engine's result dialogs from one shared object: an app chooser for several URL
 * routers, a runtime-permission prompt, an install-from-market prompt, a text-result bottom sheet,
 * and a centred safety warning for text. Each show method first dismisses whatever dialog
 * mBottomSheetDialog holds, then builds a new one and stores it there, so only one dialog is
 * tracked at a time. The chooser splits routers into pages of eight inside a ViewPager2, and each
 * page is a grid of RouterAdapter items. Tapping an item calls tryToRoute, which either hands the
 * data to RouterManager or opens the permission or market dialog instead. Most dismiss listeners
 * finish the hosting Activity; the canReuseDialog and canSetting flags, set while the chooser is
 * open, decide whether it is finished and whether the picked pay app is saved as the default.
 */
package com.oplus.scanengine.router.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.garberex.appcompat.checkbox.COUICheckBox
import com.garberex.appcompat.indicator.COUIPageIndicator
import com.garberex.appcompat.panel.COUIBottomSheetBehavior
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.garberex.appcompat.theme.a_2
import com.garberex.responsiveui.config.UIConfig
import com.oplus.scanengine.common.data.ParsedResultType
import com.oplus.scanengine.common.settings.SettingUtils
import com.oplus.scanengine.common.utils.DrawableUtils
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.common.utils.PermissionUtils
import com.oplus.scanengine.common.utils.Utils
import com.oplus.scanengine.common.utils.ui
import com.oplus.scanengine.router.IResultRouterCallback
import com.oplus.scanengine.router.R
import com.oplus.scanengine.router.ReportManager
import com.oplus.scanengine.router.RouterManager
import com.oplus.scanengine.router.data.RouterData
import com.oplus.scanengine.router.data.UrlRouterData
import com.oplus.scanengine.router.routers.BrowserRouter
import com.oplus.scanengine.router.routers.WeChatRouter
import com.oplus.scanengine.router.utils.AccessibilityUtil
import com.oplus.scanengine.router.utils.AppConfig
import com.oplus.scanengine.router.utils.MultiApplicationUtils
import com.oplus.scanengine.router.utils.PrefUtil
import com.oplus.scanengine.router.utils.RouterUtils

import dialog.DialogBuilder

import java.lang.ref.SoftReference
import java.util.HashMap

/**
 * UI Dialog 通用类
 */

object DialogRouter {

    @SuppressLint("StaticFieldLeak")
    private const val TAG = "DialogRouter"

    /**
     * Prefix that tryJumpMarket joins with the package name to build the store URI, e.g. prefix +
     * "com.example.app" gives the details page for that package.
     */
    private const val MARKET_SCHEME = "market://details?id="

    /**
     * Wall-clock time in ms of the last copy toast. The copy button toasts again only when more
     * than 2000 ms have passed, so taps at 0, 1500 and 2500 ms give toasts at 0 and 2500 only.
     */
    private var mClickCopyTime = 0L
    /**
     * Pixel amounts added to the toolbar top margin in showTextBottomSheetDialog on unfolded
     * screens and tablets. The vertical amount is added only on an unfolded non-tablet screen
     * whose portrait size is smaller than its landscape size.
     */
    private const val TOOL_BAR_MARGIN_UNFOLD = 400
    private const val TOOL_BAR_MARGIN_UNFOLD_VERTICAL = 132

    /**
     * The only dialog this object tracks. Every show method dismisses the previous one before
     * replacing it, and dismissScanDialogSafe sets it back to null.
     */
    private var mBottomSheetDialog: Dialog? = null
    /**
     * A soft reference lets the held Activity still be reclaimed under memory pressure.
     * saveDialogActivity fills it and finishDialogActivity finishes and drops it.
     */
    private var reference: SoftReference<Activity>? = null

    /**
     * Set false when a chooser opens and true when a tapped item fails to route, which means a
     * permission or market dialog follows. While it is true, the chooser's cancel, dismiss and
     * outside-tap handlers leave the Activity running so the follow-up dialog keeps its host.
     */
    private var canReuseDialog = false  // 弹窗是否复用
    /**
     * Follows the chooser's remember check box. When it is true at tap time, the tapped package is
     * stored as the default through SettingUtils and a toast confirms it. A failed route clears
     * it.
     */
    private var canSetting = false  // 是否记录button点击
    /**
     * These three flags are reset and then recomputed on each showRoutersBottomSheetDialog call
     * from the filtered router list. They are read at tap time to pick which SettingUtils call
     * stores the choice.
     */
    private var hasWeChatApp = false // 小程序选择弹窗是否包含微信
    private var hasAlipayApp = false // 小程序选择弹窗是否包含支付宝
    private var hasWalletApp = false // 小程序选择弹窗是否包含钱包

    /**
     * When false, showToast names the wallet string instead of this app's own label. Nothing in
     * this object changes it.
     */
    var isSelf = true

    /**
     * Dismisses and clears the field only if the dialog is showing; a held dialog that is not
     * showing stays in the field until the next show replaces it. A second call finds null and
     * does nothing. Dismissing fires the dialog's dismiss listener, and most of those listeners
     * finish the Activity.
     */
    private fun dismissScanDialogSafe() {
        LogUtils.d(TAG, "dismissScanDialogSafe()")
        if (mBottomSheetDialog != null && mBottomSheetDialog!!.isShowing) {
            mBottomSheetDialog!!.dismiss()
            mBottomSheetDialog = null
        }
    }

    /**
     * Maps a fixed set of package names to localized display names for the install prompt. A null
     * or unlisted package gives null, which makes tryJumpMarket fall back to the generic install
     * message.
     */
    private fun getAppName(context: Context, packageName: String?): String? {
        LogUtils.d(TAG, "getAppName $packageName")
        return when (packageName) {
            "com.soft.blued" -> {
                context.getString(R.string.app_name_blued)
            }

            "com.teamtalk.im" -> {
                context.getString(R.string.app_name_team_talk)
            }

            "com.finshell.wallet" -> {
                context.getString(R.string.wallet)
            }

            "com.sankuai.meituan" -> {
                context.getString(R.string.meituan)
            }

            "com.sinovatech.unicom.ui" -> {
                context.getString(R.string.app_name_liantong)
            }

            "com.tencent.mm" -> {
                context.getString(R.string.wechat)
            }

            "com.taobao.litetao" -> {
                context.getString(R.string.taote)
            }

            "com.baidu.searchbox" -> {
                context.getString(R.string.baidu)
            }

            "com.icbc" -> {
                context.getString(R.string.bank_icbc)
            }

            "com.tencent.tim" -> {
                context.getString(R.string.app_name_tim)
            }

            "com.xunmeng.pinduoduo" -> {
                context.getString(R.string.pinduoduo)
            }

            "com.alibaba.wireless.lstretailer" -> {
                context.getString(R.string.app_name_ali_lst)
            }

            "com.able.wisdomtree" -> {
                context.getString(R.string.app_name_zhidao)
            }

            "com.ss.android.ugc.aweme" -> {
                context.getString(R.string.tiktok)
            }

            "com.tencent.mobileqq" -> {
                context.getString(R.string.qq)
            }

            "com.ss.android.lark" -> {
                context.getString(R.string.app_name_feishu)
            }

            "com.kuaishou.nebula" -> {
                context.getString(R.string.kuaishouQuick)
            }

            "com.unionpay" -> {
                context.getString(R.string.unionpay)
            }

            "com.immomo.momo" -> {
                context.getString(R.string.app_name_momo)
            }

            "com.alibaba.wireless" -> {
                context.getString(R.string.app_name_alibaba)
            }

            "com.baidu.BaiduMap" -> {
                context.getString(R.string.app_name_baidu_map)
            }

            "com.jingdong.app.mall" -> {
                context.getString(R.string.jingdong)
            }

            "com.taobao.idlefish" -> {
                context.getString(R.string.app_name_idlefish)
            }

            "com.alibaba.android.rimet" -> {
                context.getString(R.string.dingding)
            }

            "com.tencent.wemeet.app" -> {
                context.getString(R.string.tencent_meeting)
            }

            "com.sina.weibo" -> {
                context.getString(R.string.app_name_weibo)
            }

            "com.dewmobile.kuaiya" -> {
                context.getString(R.string.app_name_kuaiya)
            }

            "com.smile.gifmaker" -> {
                context.getString(R.string.kuaishou)
            }

            "cn.soulapp.android" -> {
                context.getString(R.string.app_name_soul)
            }

            "com.yitong.mbank.psbc" -> {
                context.getString(R.string.bank_email)
            }

            "com.baidu.netdisk" -> {
                context.getString(R.string.app_name_baidu_netdisk)
            }

            "com.taobao.taobao" -> {
                context.getString(R.string.taobao)
            }

            "tv.danmaku.bili" -> {
                context.getString(R.string.app_name_bili)
            }

            "com.eg.android.AlipayGphone" -> {
                context.getString(R.string.ali)
            }

            "cn.eeo.classin" -> {
                context.getString(R.string.app_name_classin)
            }

            else -> null
        }
    }

    /**
     * Maps a risk type code from "1" to "8" to a description string that fills the safety tip.
     * Codes "2" and "7" share one string. Any other code gives an empty string, so the formatted
     * tip is shown with an empty slot.
     */
    private fun getDescription(type: String, context: Context): String {
        return when (type) {
            "1" -> {
                context.getString(R.string.evil_class_one)
            }

            "2" -> {
                context.getString(R.string.evil_class_two)
            }

            "3" -> {
                context.getString(R.string.evil_class_three)
            }

            "4" -> {
                context.getString(R.string.evil_class_four)
            }

            "5" -> {
                context.getString(R.string.evil_class_five)
            }

            "6" -> {
                context.getString(R.string.evil_class_six)
            }

            "7" -> {
                context.getString(R.string.evil_class_two)
            }

            "8" -> {
                context.getString(R.string.evil_class_seven)
            }

            else -> ""
        }
    }

    /**
     * Cuts the router list into pages of eight and shows them in the ViewPager2. Example: 11
     * routers give a first page with items 0–7 and a second page with items 8–10. That is two
     * pages, so the indicator is shown with two dots. With eight or fewer routers there is a
     * single page, the indicator is hidden and no page callback is registered.
     */
    private fun setViewPager(
        rootView: View,
        routerList: ArrayList<UrlRouterData>,
        callback: IResultRouterCallback?
    ) {
        val viewPager2 = rootView.findViewById<ViewPager2>(R.id.viewpager)!!
        // Stored in the shared field so onPageChangeCallback can reach it. The chooser's dismiss
        // listener sets it back to null.
        indicator = rootView.findViewById(R.id.indicator)

        val isShowIndicator = routerList.size > 8
        indicator?.visibility = if (isShowIndicator) View.VISIBLE else View.GONE

        val pageList: ArrayList<ArrayList<UrlRouterData>> = ArrayList()
        for (i in routerList.indices) {
            // Each index divisible by 8 starts a fresh page list, and every other index joins the
            // last page. pageList.last() never runs on an empty list because index 0 always starts
            // a page.
            val pager: ArrayList<UrlRouterData> = if (i % 8 == 0) {
                ArrayList()
            } else {
                pageList.last()
            }
            pager.add(routerList[i])
            if (i % 8 == 0) {
                pageList.add(pager)
            }
        }

        val adapter = ViewPagerAdapter(pageList, callback)
        viewPager2.adapter = adapter

        if (isShowIndicator) {
            // The same callback object is shared across all choosers. Unregistering first keeps it
            // from being added twice to this pager.
            viewPager2.unregisterOnPageChangeCallback(onPageChangeCallback)
            viewPager2.registerOnPageChangeCallback(onPageChangeCallback)

            indicator?.setDotsCount(pageList.size)
            // A dot tap jumps straight to the matching page.
            indicator?.setOnDotClickListener { index ->
                viewPager2?.setCurrentItem(index)
            }
        }
    }

    /**
     * Supplies one ViewPager2 page per inner list. Each page inflates its own grid and fills it
     * with a RouterAdapter that shares the chooser's callback.
     */
    private class ViewPagerAdapter(
        private val data: ArrayList<ArrayList<UrlRouterData>>,
        val callback: IResultRouterCallback?
    ) : RecyclerView.Adapter<ViewPagerAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.dialog_routers_layout, parent, false)
            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val routerList = data[position]
            val context = holder.itemView.context
            val view = holder.itemView.findViewById<COUIRecyclerView>(R.id.panel_scroll_view)
            view?.let {
                // The column count is the page size capped at SPAN_COUNT. A page of 3 items gets 3
                // columns, and a page of 6 items gets 4 columns over two rows. Vertical scrolling
                // is turned off, so the grid never scrolls by itself inside the page.
                val layoutManager = object : GridLayoutManager(context, routerList.size.coerceAtMost(SPAN_COUNT)) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
                it.layoutManager = layoutManager
                it.adapter = RouterAdapter(context, routerList, callback)
            }
        }

        override fun getItemCount(): Int = data.size

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

    /**
     * True only for the WeChat package when the router carries no image bytes and the
     * "show_wechat_again" preference is still true (it defaults to true). The chooser's dismiss
     * listener checks it to decide whether to keep the Activity alive.
     */
    private fun showWechatDownload(context: Context, data: UrlRouterData): Boolean {
        return "com.tencent.mm" == data.urlInfo.packageName
            && data.imgByteArray == null
            && PrefUtil.getValue(context, "show_wechat_again", true)
    }

    /**
     * Returns true only when the data was handed to RouterManager.route. It returns false after
     * opening the market prompt for an uninstalled app, or the permission dialog for a missing
     * permission. The chooser's item click uses false to set canReuseDialog.
     */
    private fun tryToRoute(
        context: Context,
        routerData: UrlRouterData,
        callback: IResultRouterCallback?
    ): Boolean {

        val packageName = routerData.urlInfo.packageName
        if (!AppConfig.isAppInstalled(context, packageName)) {
            tryJumpMarket(context, packageName, callback)
            return false
        }

        val isAppBack = routerData.isAppBack
        LogUtils.d(TAG, "$packageName , isback = $isAppBack")

        // Permission checks run only when isAppBack is false. The two aweme packages need the
        // camera permission. WeChat needs storage only when WeChatRouter reports the accessibility
        // path and AccessibilityUtil says direct service is supported.
        var applyPermissionType: String? = null
        if (!isAppBack) {
            when (packageName) {
                "com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.lite" -> {
                    if (!PermissionUtils.checkCameraPermission(context, packageName)) {
                        applyPermissionType = "type_permission_camera"
                    }
                }

                "com.tencent.mm" -> {
                    if (WeChatRouter.isOpenAccessibility(routerData)
                        && AccessibilityUtil.directServiceSupport(context)
                        && !PermissionUtils.checkStoragePermission(context, packageName)
                    ) {
                        applyPermissionType = "type_permission_storage"
                    }
                }
            }
        }

        if (applyPermissionType != null) {
            applyPermissionDialog(context, applyPermissionType, routerData, callback)
            return false
        }
        LogUtils.d(TAG, "tryToRoute")
        // The hosting Activity is finished before routing for every package except WeChat, where
        // it is left running.
        if (context is Activity) {
            if (packageName != "com.tencent.mm") {
                LogUtils.d(TAG, "tryToRoute finish")
                context.finish()
            }
        }
        RouterManager.route(context, routerData, callback)
        return true
    }

    /**
     * Shows a prompt that sends the user to the target app's system settings to grant a
     * permission. The package must be installed, because PackageManager.getApplicationInfo throws
     * NameNotFoundException otherwise. tryToRoute only calls this after its install check.
     */
    fun applyPermissionDialog(
        context: Context,
        type: String,
        entity: UrlRouterData,
        callback: IResultRouterCallback?
    ) {
        dismissScanDialogSafe()
        val packageName = entity.urlInfo.packageName
        LogUtils.d(TAG, "applyPermissionDialog() $packageName")

        ReportManager.reportRouter(context, entity, packageName, "6")

        // 首先获取该应用已经安装包信息
        val pm = context.packageManager
        val info = pm.getApplicationInfo(packageName, 0)
        // Multi-app (isAppBack) routes show the alias from MultiApplicationUtils, or an empty name
        // when there is none. Other routes show the installed label.
        val appName: String = if (entity.isAppBack) {
            MultiApplicationUtils.getMultiAppAlias(packageName).orEmpty()
        } else {
            info.loadLabel(pm).toString()
        }

        val title: Int
        val message: String

        // Any type other than "type_permission_camera" falls through to the storage title and
        // text.
        if (type == "type_permission_camera") {
            title = R.string.permission_camera_title
            message = context.getString(R.string.app_permission_camera_content, appName)
        } else {
            title = R.string.permission_image_title
            message = context.getString(R.string.storage_permission_content, appName)
        }

        // Closing this dialog in any way finishes the hosting Activity. The settings button
        // reports success before opening the details page; cancel reports failure with the package
        // name.
        mBottomSheetDialog = DialogBuilder(context)
            .setTitle(title)
            .setMessage(message)
            .setOnDismissListener {
                LogUtils.d(TAG, "applyPermissionDialog on dismiss")
                if (context is Activity) {
                    context.finish()
                }
            }
            .setNegativeButton(R.string.cancel) { _, _ ->
                LogUtils.d(TAG, "applyPermissionDialog click cancel")
                callback?.onFail(Exception("applyPermissionDialog click cancel"), packageName)
                dismissScanDialogSafe()
            }
            .setPositiveButton(R.string.setting) { _, _ ->
                LogUtils.d(TAG, "applyPermissionDialog click setting")
                callback?.onSuccess(packageName)
                dismissScanDialogSafe()
                startSelfSetting(context, packageName, entity.isAppBack)
            }
            .create()
        mBottomSheetDialog?.show()
    }

    @Suppress("SameParameterValue")
    private fun startSelfSetting(context: Context, packageName: String, isAppBack: Boolean) {
        // Opens the system app-details page for the package. FLAG_ACTIVITY_NEW_TASK lets this
        // start from a context that is not an Activity.
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        context.startActivity(intent)
    }

    /**
     * Both views are looked up once per holder. They are nullable, so binding uses safe calls if
     * the layout lacks them.
     */
    class RouterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var icon: ImageView? = itemView.findViewById(R.id.icon_view)
        var title: TextView? = itemView.findViewById(R.id.title_view)
    }

    /**
     * Binds one icon and label per router in a chooser page, and routes on tap. It reads and
     * writes the object-level flags, so it behaves correctly only inside a chooser built by
     * showRoutersBottomSheetDialog.
     */
    class RouterAdapter(
        var context: Context,
        val routers: ArrayList<UrlRouterData>,
        val callback: IResultRouterCallback?
    ) : RecyclerView.Adapter<RouterViewHolder>() {

        override fun getItemCount(): Int {
            return routers.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RouterViewHolder {
            return RouterViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.dialog_router_item_layout, parent, false)
            )
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        override fun onBindViewHolder(holder: RouterViewHolder, position: Int) {
            val data = routers[position]
            val packageName = data.urlInfo.packageName
            try {
                var drawable: Drawable? = null
                var title = ""
                // Every icon is scaled to a dp_40 square.
                val size = context.resources.getDimensionPixelSize(R.dimen.dp_40)
                // The wallet entry is shown even when not installed. Its title and bundled icon
                // are picked by Build.BRAND, with a generic variant for any other brand.
                if (packageName == "com.finshell.wallet") {
                    val brand = Build.BRAND
                    LogUtils.d(TAG, "BRAND = $brand")
                    if (brand == "OnePlus") {
                        title = context.getString(R.string.wallet_one_pay)
                        val walletDrawable = context.getDrawable(R.drawable.wallet_one_pay)
                        if (walletDrawable != null) {
                            drawable = DrawableUtils.zoomDrawable(walletDrawable, size, size)
                        }
                    } else if (brand == "OPPO") {
                        title = context.getString(R.string.wallet_op_pay)
                        val walletDrawable = context.getDrawable(R.drawable.wallet_op_pay)
                        if (walletDrawable != null) {
                            drawable = DrawableUtils.zoomDrawable(walletDrawable, size, size)
                        }
                    } else {
                        title = context.getString(R.string.wallet_real)
                        val walletDrawable = context.getDrawable(R.drawable.wallet_real_pay)
                        if (walletDrawable != null) {
                            drawable = DrawableUtils.zoomDrawable(walletDrawable, size, size)
                        }
                    }
                } else if (Utils.isAppInstalled(context, packageName)) {
                    val pm = context.packageManager
                    val info = pm.getApplicationInfo(packageName, 0)
                    val iconDrawable = info.loadIcon(pm)
                    drawable = DrawableUtils.zoomDrawable(iconDrawable, size, size)

                    title = if (data.isAppBack) {
                        MultiApplicationUtils.getMultiAppAlias(packageName).orEmpty()
                    } else {
                        info.loadLabel(pm).toString()
                    }
                } else if ("com.tencent.mm" == packageName) {
                    title = context.getString(R.string.wechat)
                    val wechatDrawable = context.getDrawable(R.drawable.ic_wechat_logo)
                    if (wechatDrawable != null) {
                        drawable = DrawableUtils.zoomDrawable(wechatDrawable, size, size)
                    }

                } else if ("com.eg.android.AlipayGphone" == packageName) {
                    title = context.getString(R.string.ali)
                    val alipayDrawable = context.getDrawable(R.drawable.ic_alipay_logo)
                    if (alipayDrawable != null) {
                        drawable = DrawableUtils.zoomDrawable(alipayDrawable, size, size)
                    }
                } else {
                    // Any other uninstalled package gets no icon, title or click listener. The
                    // chooser drops such packages before building pages.
                    return
                }

                holder.icon?.setImageDrawable(drawable)
                holder.title?.text = title
                // The chooser is dismissed before routing. canReuseDialog is only raised
                // afterwards, once tryToRoute reports failure, so a following permission or market
                // dialog keeps its Activity.
                holder.itemView.setOnClickListener {
                    dismissScanDialogSafe()
                    val isSuccess = tryToRoute(context, data, callback)
                    // After a failed route no default is saved, because the user did not actually
                    // reach the tapped app.
                    if (!isSuccess) {
                        canReuseDialog = true
                        canSetting = false
                    }
                    LogUtils.d(TAG, "canReuseDialog: $canReuseDialog , canSetting: $canSetting")
                    if (canSetting) {
                        val isAppBack = data.isAppBack
                        LogUtils.d(
                            TAG,
                            "canSetting $packageName , " + (if (isAppBack) 1 else 0) + " , $hasWalletApp "
                        )
                        // When both WeChat and Alipay are offered, all choices are stored together
                        // with extraChoice. It is true if the wallet is offered too; false if the
                        // wallet is not offered but the saved choice is the wallet package; null
                        // otherwise. Example: a chooser with only WeChat and Alipay and a saved
                        // wallet choice stores false.
                        if (hasAlipayApp && hasWeChatApp) {
                            val payAppChoice = SettingUtils.getPayAppChoiceString(context)
                            val extraChoice = if (hasWalletApp) {
                                true
                            } else if (!hasWalletApp && payAppChoice == "com.finshell.wallet") {
                                false
                            } else {
                                null
                            }
                            LogUtils.d(TAG, "setAppAllChoiceByPackage extraChoice = $extraChoice")
                            SettingUtils.setAppAllChoiceByPackage(
                                context,
                                packageName,
                                if (isAppBack) 1 else 0,
                                extraChoice
                            )
                        } else {
                            // Otherwise only this package's state is stored. The third argument is
                            // 1 for isAppBack routes and 0 otherwise, the same encoding as in the
                            // combined call.
                            SettingUtils.setAppStateChoice(
                                context,
                                packageName,
                                if (isAppBack) 1 else 0
                            )
                        }
                        showToast(context)
                    }
                    // The tap is reported for every item, whether or not routing succeeded.
                    ReportManager.reportMultiCode(context, hashMapOf("package" to data.urlInfo.packageName))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtils.e(TAG, "onBindViewHolder error= $e")
            }
        }
    }

    /**
     * Keeps the Activity that hosts the dialogs so finishDialogActivity can close it later from
     * outside.
     */
    fun saveDialogActivity(activity: Activity) {
        LogUtils.d(TAG, "saveDialogActivity")
        reference = SoftReference(activity)
    }

    /**
     * Clears only the referent and keeps the wrapper, so a later finishDialogActivity finds
     * nothing to finish and just drops the wrapper.
     */
    fun clearDialogActivity() {
        LogUtils.d(TAG, "clearDialogActivity")
        reference?.clear()
    }

    /**
     * Dismisses the tracked dialog, then finishes the saved Activity if it is still reachable. Any
     * exception is caught, and the finally block always drops the reference, so a second call does
     * nothing.
     */
    fun finishDialogActivity() {
        LogUtils.d(TAG, "finishDialogActivity")
        try {
            dismissScanDialogSafe()
            reference?.let {
                it.get()?.finish()
                it.clear()
            }
        } catch (e: Exception) {
        } finally {
            reference = null
        }
    }

    /**
     * Shows the scanned text in a bottom sheet with copy and search buttons. The layout, peek
     * height and toolbar offset depend on tablet, unfolded-screen and virtual-navigation-bar
     * checks, and a bottom-sheet callback moves the toolbar as the panel slides.
     */
    @SuppressLint("ClipboardManagerDetector")
    fun showTextBottomSheetDialog(
        context: Context,
        text: String,
        callback: IResultRouterCallback?
    ) {
        dismissScanDialogSafe()
        val isTable = RouterUtils.isTabletDevices()
        val isLargeScreen =  UIConfig.Status.UNFOLD == RouterUtils.getConfigStatus(context)
        val isVirtualNavigationBar = RouterUtils.isVirtualNavigationBarShow(context)
        LogUtils.d(TAG, "isTable= $isTable")
        LogUtils.d(TAG, "isLargeScreen= $isLargeScreen, isVirtualNavigationBar= $isVirtualNavigationBar, version= ${Build.VERSION.SDK_INT}")
        val dialog = COUIBottomSheetDialog(context, R.style.DefaultBottomSheetDialog)
        // Closing the sheet in any way finishes the hosting Activity; the cancel listener only
        // logs.
        dialog.setOnDismissListener {
            LogUtils.d(TAG, "showTextBottomSheetDialog onDismiss")
            if (context is Activity) {
                context.finish()
            }
        }
        dialog.setOnCancelListener {
            LogUtils.d(TAG, "showTextBottomSheetDialog click outside or back")
        }

        dialog.setPanelBackgroundTintColor(context.getColor(R.color.dialog_text_bg))
        val layoutId: Int
        // The plain layout is used only on a phone without a virtual navigation bar and not
        // unfolded. Every other case uses the navigation-bar layout.
        if (!isVirtualNavigationBar && !isLargeScreen && !isTable) {
            LogUtils.d(TAG, "virtual navigationBar not show")
            layoutId = R.layout.dialog_text_layout
        } else {
            LogUtils.d(TAG, "virtual navigationBar show, or in large screen")
            layoutId = R.layout.dialog_text_layout_vitual_navigation_bar
        }
        dialog.setContentView(dialog.layoutInflater.inflate(layoutId, null))

        val scrollView = dialog.contentView.findViewById<NestedScrollView>(R.id.panel_scroll_view_text)
        scrollView?.setNestedScrollingEnabled(true)
        val cancelBtn = dialog.contentView.findViewById<ImageView>(R.id.button_cancel)
        cancelBtn?.setOnClickListener {
            dismissScanDialogSafe()
        }

        // 设置高度, 窗口默认显示最大高度
        dialog.setIsShowInMaxHeight(true)
        // 窗口默认折叠状态
        dialog.setFirstShowCollapsed(true)

        //设置折叠高度，表示完全折叠时默认的高度，在初次展示面板的时候就按照设置的折叠高度显示。
        //如果期望在完全收起时窗口保留一部分在屏幕上，可以调用此方法设置收起后高度
        val peekHeight = when {
            isTable -> {
                context.resources.getDimensionPixelSize(R.dimen.result_panel_height_table)
            }

            isLargeScreen -> {
                context.resources.getDimensionPixelSize(R.dimen.result_panel_height_large)
            }

            else -> {
                context.resources.getDimensionPixelSize(R.dimen.result_panel_height)
            }
        }
        // 折叠状态下的显示高度
        dialog.setPeekHeight(peekHeight)

        // 设置 summaryTextView 可以被选择
        dialog.getBehavior().setGestureInsetBottomIgnored(true)
        // The text is selectable so the user can copy just part of it, in addition to the copy
        // button that copies all of it.
        val summaryTextView =
            dialog.contentView.findViewById<TextView>(R.id.scan_text_result)!!
        summaryTextView.setTextIsSelectable(true)
        summaryTextView.text = text

        // Copies the whole text under the label "Label". A failure from setPrimaryClip is caught
        // and logged, and the toast is throttled through mClickCopyTime.
        val textCopyBtn = dialog.contentView.findViewById<View>(R.id.scan_text_copy)!!
        textCopyBtn.setOnClickListener {
            val params = HashMap<String, String>()
            params["operation"] = "copy"
            ReportManager.reportTextCode(context, params)
            val clipboardManager = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?)
            val clipData = ClipData.newPlainText("Label", text)
            kotlin.runCatching {
                clipboardManager?.setPrimaryClip(clipData)
            }.onFailure {
                LogUtils.e(TAG, "showTextBottomSheetDialog error=$it")
            }
            if (System.currentTimeMillis() - mClickCopyTime > 2000) {
                Toast.makeText(context, R.string.toast_copy_msg, Toast.LENGTH_SHORT)
                    .show()
                mClickCopyTime = System.currentTimeMillis()
            }
        }
        val textSearchBtn = dialog.contentView.findViewById<View>(R.id.scan_text_search)!!
        // Searches by routing the text as a TEXT result through BrowserRouter. Dismissing
        // afterwards fires the dismiss listener, which finishes the Activity.
        textSearchBtn.setOnClickListener {
            val scanRouterData = RouterData(ParsedResultType.TEXT, text, null)
            BrowserRouter().route(context, scanRouterData, callback)
            dismissScanDialogSafe()
            val params = HashMap<String, String>()
            params["operation"] = "search"
            ReportManager.reportTextCode(context, params)
        }
        // 设置滑动距离滑动变化
        val navigationToolbar =
            dialog.contentView.findViewById<View>(R.id.result_bottom_view) as LinearLayout

        // The toolbar's FrameLayout params object is kept and changed in place. The slide callback
        // reuses this same object on each frame.
        val childLayoutParams = navigationToolbar.layoutParams as FrameLayout.LayoutParams

        //NavigationToolbar和summaryTextView之间的距离
        val toolbarMarginTop: Int
        LogUtils.d(TAG, "isLargeScreen= $isLargeScreen")
        //NavigationToolbar和summaryTextView之间的距离, 没有加toolbar的高度
        if (isLargeScreen || isTable) {
            // The drag handle is made INVISIBLE rather than GONE on unfolded screens and tablets,
            // so it still takes up its space.
            dialog.dragableLinearLayout.dragView.visibility = View.INVISIBLE


            //NavigationToolbar和summaryTextView之间的距离
            toolbarMarginTop = context.resources.getDimensionPixelSize(R.dimen.result_panel_content_height) + TOOL_BAR_MARGIN_UNFOLD
                .let {
                    var temp = it
                    if (isTable) {
                        val tableTop = context.resources.getDimensionPixelSize(R.dimen.result_navigation_toolbar_margin_top_table)
                        temp += tableTop
                    } else {
                        // 逻辑屏幕尺寸不一致， 竖向逻辑屏幕尺寸更小
                        val isVertical = RouterUtils.getScreenSize(context, Configuration.ORIENTATION_PORTRAIT) <
                                RouterUtils.getScreenSize(context, Configuration.ORIENTATION_LANDSCAPE)
                        if (isVertical) {
                            LogUtils.d(TAG, "is in UNFOLD vertical status")
                            temp += TOOL_BAR_MARGIN_UNFOLD_VERTICAL
                            // 改变展示窗口的折叠高度
                            dialog.setPeekHeight(context.resources.getDimensionPixelSize(R.dimen.result_panel_height_large_vertical))
                        }
                    }
                    // The final addition is dp_4 with a virtual navigation bar and dp_26 without
                    // one.
                    if (isVirtualNavigationBar) {
                        LogUtils.d(TAG, "isVirtualNavigationBar and version > S")
                        temp += context.resources.getDimensionPixelSize(R.dimen.dp_4)
                    } else {
                        LogUtils.d(TAG, "not isVirtualNavigationBar and version > S")
                        temp += context.resources.getDimensionPixelSize(R.dimen.dp_26)
                    }
                    temp
                }
        } else if (isVirtualNavigationBar) {
            //这里的margintop有两种情况
            //1.虚拟导航时是引导线和summaryTextView之间的距离
            //2.非虚拟导航或手机时navigationToolbar和summaryTextView之间的距离
            LogUtils.d(TAG, "and isVirtualNavigationBar")
            // On a phone or folded screen, the virtual-bar case uses the unfold content margin,
            // and every other case uses result_panel_content_height.
            toolbarMarginTop =
                context.resources.getDimensionPixelSize(R.dimen.result_panel_content_margin_top_unfold)
        } else {
            LogUtils.d(TAG, "and not isVirtualNavigationBar")
            toolbarMarginTop =
                context.resources.getDimensionPixelSize(R.dimen.result_panel_content_height)
        }

        //messageTextView和navigationToolbar之间的默认距离
        childLayoutParams.topMargin = toolbarMarginTop

        navigationToolbar.layoutParams = childLayoutParams

        //navigationToolbar在折叠状态最大的逻辑滑动高度
        val totalSlideHeight =
            context.resources.getDimensionPixelSize(R.dimen.result_bottom_view_height)
        val behavior = dialog.behavior
        if (behavior is COUIBottomSheetBehavior) {

            behavior.setPanelSkipCollapsed(true)

            behavior.addBottomSheetCallback(object : COUIBottomSheetBehavior.COUIBottomSheetCallback() {
                // Measured height of the content's parent, refreshed on each state change. It is 0
                // until the first state change, and that 0 feeds into onSlide.
                var handlerHeight = 0
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    handlerHeight = (dialog.contentView.getParent() as ViewGroup).measuredHeight
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    // Linear interpolation from the resting margin m to H − t as slideOffset goes
                    // from 0 to 1. Example: m = 100, H = 1000, t = 150 and offset 0.5 give 100 +
                    // 750 × 0.5 = 475. Negative offsets snap back to m.
                    childLayoutParams.topMargin = (toolbarMarginTop + ((handlerHeight
                            - totalSlideHeight - toolbarMarginTop) * slideOffset)).toInt()
                    if (slideOffset < 0) {
                        childLayoutParams.topMargin = toolbarMarginTop
                    }
                    navigationToolbar.layoutParams = childLayoutParams
                }
            })
        }
        // The dialog is stored only after show, so dismissScanDialogSafe calls made during setup
        // cannot reach it.
        dialog.show()
        mBottomSheetDialog = dialog
    }

    /**
     * Shows a centred warning built from the risk description, with buttons to open the text in
     * the browser or cancel. Empty text or an empty type skips the dialog: the callback gets a
     * failure and the Activity is finished.
     */
    fun showTextCenterSheetDialog(
        context: Context,
        text: String,
        type: String,
        callback: IResultRouterCallback?
    ) {
        dismissScanDialogSafe()
        LogUtils.d(TAG, " showTextCenterSheetDialog")

        if (text.isEmpty() || type.isEmpty()) {
            LogUtils.d(TAG, "showTextCenterSheetDialog error")
            callback?.onFail(Exception("showTextCenterSheetDialog text is empty"), "")
            if (context is Activity) {
                context.finish()
            }
            return
        }

        // The dialog is built on a transparent-activity themed wrapper rather than on the raw
        // context.
        val dialogContext = ContextThemeWrapper(context, R.style.theme_activity_transparent)
        a_2.i().b(dialogContext)

        val msg = String.format(
            context.getString(R.string.safety_monitoring_tips),
            getDescription(type, context)
        )

        // Open routes the text as a TEXT result through BrowserRouter. Cancel and outside or back
        // taps report failure with an empty package. Closing in any way finishes the Activity.
        mBottomSheetDialog = DialogBuilder(dialogContext)
            .setTitle(msg)
            .setOnDismissListener {
                LogUtils.d(TAG, "showTextCenterSheetDialog on dismiss")
                if (context is Activity) {
                    context.finish()
                }
            }
            .setPositiveButton(R.string.open) { _, _ ->
                LogUtils.d(TAG, "showTextCenterSheetDialog click open button")
                val scanRouterData = RouterData(ParsedResultType.TEXT, text, null)
                BrowserRouter().route(context, scanRouterData, callback)
                dismissScanDialogSafe()
            }
            .setNegativeButton(android.R.string.cancel) { _, _ ->
                LogUtils.d(TAG, "showTextCenterSheetDialog click cancel button")
                callback?.onFail(Exception("showTextCenterSheetDialog click cancel button"), "")
                dismissScanDialogSafe()
            }
            .setOnCancelListener {
                LogUtils.d(TAG, "outside or back")
                callback?.onFail(Exception("showTextCenterSheetDialog click outside or back"), "")
                dismissScanDialogSafe()
            }
            .create()
        mBottomSheetDialog?.show()

    }

    /**
     * Most grid columns on one chooser page. A page can hold up to eight items, so a full page is
     * two rows of four.
     */
    private const val SPAN_COUNT = 4

    /**
     * Shared between setViewPager, which sets it, onPageChangeCallback, which reads it, and the
     * chooser's dismiss listener, which clears it.
     */
    private var indicator: COUIPageIndicator? = null
    /**
     * One callback object is shared by every chooser. It reads the indicator field on each event,
     * so it always drives whichever indicator setViewPager stored last, and does nothing while the
     * field is null.
     */
    private val onPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
            indicator?.q(state)
        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            indicator?.r(position, positionOffset, positionOffsetPixels)
        }

        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            indicator?.s(position)
        }
    }

    /**
     * Shows the app chooser for several routers. It filters out unusable packages, handles zero or
     * one remaining router without any dialog, builds the paged grid, and adds a remember check
     * box when every entry is a pay app.
     */
    fun showRoutersBottomSheetDialog(
        context: Context,
        routers: ArrayList<UrlRouterData>,
        callback: IResultRouterCallback?
    ) {
        LogUtils.d(TAG, "showRoutersBottomSheetDialog()")
        dismissScanDialogSafe()
        val list = ArrayList<UrlRouterData>()
        var isPay = true
        hasWeChatApp = false
        hasAlipayApp = false
        hasWalletApp = false
        for (routerData in routers) {
            val packageName = routerData.urlInfo.packageName
            // WeChat, Alipay and the wallet are always kept; any other package is kept only if
            // installed.
            if (!(packageName == "com.tencent.mm"
                        || packageName == "com.eg.android.AlipayGphone"
                        || packageName == "com.finshell.wallet"
                        || Utils.isAppInstalled(context, packageName))
            ) {
                continue
            }
            // isPay stays true only when every kept router is one of those three packages. The
            // three has* flags record which of them are present.
            when (packageName) {
                "com.tencent.mm" -> {
                    hasWeChatApp = true
                }

                "com.eg.android.AlipayGphone" -> {
                    hasAlipayApp = true
                }

                "com.finshell.wallet" -> {
                    hasWalletApp = true
                }

                else -> {
                    isPay = false
                }
            }
            list.add(routerData)
        }
        LogUtils.d(TAG, "routerList size=${list.size}")
        when (list.size) {
            // When nothing survives the filter, an empty input reports failure. Otherwise the
            // first original router is tried, which for an uninstalled app opens the market
            // prompt. A single survivor is routed directly with no chooser.
            0 -> {
                dismissScanDialogSafe()
                if (routers.isEmpty()) {
                    callback?.onFail(Exception("showRoutersBottomSheetDialog routerList = null"), "")
                } else {
                    tryToRoute(context, routers[0], callback)
                }
                return
            }
            1 -> {
                dismissScanDialogSafe()
                tryToRoute(context, list[0], callback)
                return
            }
            else -> {}
        }

        // Both flags start false for this chooser. Item taps and the check box change them, and
        // the dialog listeners read them.
        val dialogContext = context
        canReuseDialog = false
        canSetting = false

        val rootListView: View = LayoutInflater.from(dialogContext)
            .inflate(R.layout.dialog_routers_viewpager, null)
        rootListView.isNestedScrollingEnabled = true

        setViewPager(rootListView, list, callback)

        if (isPay) {
            val appState = SettingUtils.getPayAppChoiceInt(dialogContext)
            LogUtils.d(TAG, "showRoutersBottomSheetDialog appState = $appState")
            val checkBox = rootListView.findViewById<COUICheckBox>(R.id.checkbox)!!
            checkBox.visibility = View.VISIBLE
            // A stored choice of -2 starts the box in state 2 with canSetting on. Afterwards any
            // box state other than 0 counts as checked.
            if (appState == -2) {
                checkBox.state = 2
                canSetting = true
            }
            checkBox.setOnClickListener {
                LogUtils.d(TAG, "check box state=${checkBox.state}")
                canSetting = checkBox.state != 0
            }
            rootListView.findViewById<View>(R.id.tv_tips)!!.visibility = View.VISIBLE
        }
        LogUtils.d(TAG, "showRoutersBottomSheetDialog $isPay,$hasAlipayApp,$hasWeChatApp,$hasWalletApp")
        mBottomSheetDialog = DialogBuilder(dialogContext)
            .setView(rootListView)
            .setTitle(R.string.app_select_dialog_title)
            .setNegativeButton(dialogContext.getString(R.string.cancel)) { _, _ ->
                LogUtils.d(TAG, "showRoutersBottomSheetDialog cancel")
                callback?.onFail(Exception("showRoutersBottomSheetDialog cancel"), "")
                // Cancel reports failure and finishes the Activity, unless a failed route has
                // marked the dialog as reusable.
                if (!canReuseDialog && context is Activity) {
                    context.finish()
                }
                dismissScanDialogSafe()
            }
            .setOnDismissListener {
                LogUtils.d(TAG, "showRoutersBottomSheetDialog dismiss")
                // Clearing the indicator stops the shared page callback from touching this
                // chooser's views after it closes.
                indicator = null
                if (!canReuseDialog && context is Activity) {
                    // The Activity is also kept when showWechatDownload holds for the first
                    // original router (not the filtered list), or when it is already finishing.
                    if (!showWechatDownload(context, routers[0]) && !context.isFinishing) {
                        context.finish()
                    }
                }
            }
            .setOnCancelListener {
                // An outside or back tap reports failure and finishes the Activity under the same
                // canReuseDialog rule as cancel.
                LogUtils.d(TAG, "showRoutersBottomSheetDialog click outside or back")
                callback?.onFail(Exception("showRoutersBottomSheetDialog click outside or back"), "")
                if (!canReuseDialog && context is Activity) {
                    context.finish()
                }
            }
            .show()
    }

    /**
     * Confirms that a default was saved. The application context is used, so the toast does not
     * depend on an Activity that tryToRoute may just have finished. Any failure is only logged.
     */
    private fun showToast(context: Context) {
        LogUtils.d(TAG, "showToast, show()")
        try {
            val pm = context.packageManager
            var appName = context.applicationInfo.loadLabel(pm).toString()
            if (!isSelf) {
                appName = context.getString(R.string.wallet)
            }
            Toast.makeText(
                context.applicationContext,
                context.getString(R.string.change_choose, appName),
                Toast.LENGTH_SHORT
            ).show()
        } catch (e: Exception) {
            LogUtils.e(TAG, "showToast error: ${e.message}")
        }
    }

    /**
     * Offers to install a missing app from the market. This is reached from tryToRoute when the
     * target package is not installed. The prompt is reported, any tracked dialog is dismissed,
     * and the new dialog is built and shown inside the ui block.
     */
    fun tryJumpMarket(context: Context, packageName: String, callback: IResultRouterCallback?) {
        LogUtils.d(TAG, "tryJumpMarket packageName=$packageName")
        ReportManager.reportRouter(
            context, "", "JumpMarketDialog", "1",
            packageName, "6"
        )
        dismissScanDialogSafe()

        val dialogContext = ContextThemeWrapper(context, R.style.theme_activity_transparent)
        a_2.i().b(dialogContext)

        // A known package puts its display name twice into the install message; an unknown one
        // gets the default message.
        val appName = getAppName(context, packageName)
        val message: String = if (appName == null) {
            context.getString(R.string.need_install_app_default)
        } else {
            context.getString(R.string.need_install_app, appName, appName)
        }

        ui {
            mBottomSheetDialog = DialogBuilder(dialogContext)
                .setTitle(message)
                .setOnDismissListener {
                    LogUtils.d(TAG, "tryJumpMarket on dismiss")
                    if (context is Activity) {
                        context.finish()
                    }
                }
                .setPositiveButton(R.string.agree_download) { _, _ ->
                    LogUtils.d(TAG, "tryJumpMarket click download button")
                    // Download reports success with a true flag, opens the market details page and
                    // reports an "install" operation. Dismissing afterwards finishes the Activity
                    // through the dismiss listener.
                    callback?.onSuccess(packageName, true)
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("$MARKET_SCHEME$packageName"))
                    // NEW_TASK is needed when the context is not an Activity. CLEAR_TOP is added
                    // with it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    context.startActivity(intent)
                    val params = HashMap<String, String>()
                    params["operation"] = "install"
                    params["package"] = packageName
                    ReportManager.reportInstall(context, params)
                    dismissScanDialogSafe()
                }
                .setNegativeButton(android.R.string.cancel) { _, _ ->
                    LogUtils.d(TAG, "tryJumpMarket click cancel button")
                    // Cancel and outside or back both report failure with the package name. Only
                    // the cancel button sends the "cancel" install report.
                    callback?.onFail(Exception("tryJumpMarket click cancel"), packageName)
                    val params = HashMap<String, String>()
                    params["operation"] = "cancel"
                    params["package"] = packageName
                    ReportManager.reportInstall(context, params)
                    dismissScanDialogSafe()
                }
                .setOnCancelListener {
                    LogUtils.d(TAG, "tryJumpMarket outside or back")
                    callback?.onFail(Exception("tryJumpMarket outside or back"), packageName)
                    dismissScanDialogSafe()
                }
                .create()
            mBottomSheetDialog?.show()
        }
    }
}
