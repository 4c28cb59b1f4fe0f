/*
 * Address link action that opens the selected text in one of two map apps or, when neither is
 * enabled, offers both in a bottom-sheet download panel. navigateTo reports the item, then
 * checkAndOpenMap chooses between openMapApp and showAppDownloadDialog. The panel lists two
 * entries; MapAppItemClickHandler closes it and opens the market page for the chosen app's
 * package. mapDialog is the one piece of state shared by showAppDownloadDialog, dismissDialog and
 * the click handler.
 */
package app.textlink

import android.content.Context
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import app.car.control.MapAppUtils
import app.car.control.NetworkUtils
import app.link.AddressBaseLinkFeature
import app.popup.DeepLinkPopupItem
import app.selection.ItemManager
import app.supertext.MapAppSelectListener
import app.supertext.track.SuperTextTracker
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.garberex.appcompat.toolbar.COUIToolbar
import com.oplus.supertext.core.data.MapAppEntity
import com.oplus.supertext.core.utils.MiscUtils
import com.oplus.supertext.core.utils.SuperTextLog
import com.oplus.supertext.ostatic.ColorRes
import com.oplus.supertext.ostatic.DrawableRes
import com.oplus.supertext.ostatic.LayoutRes
import com.oplus.supertext.ostatic.RawRes
import com.oplus.supertext.ostatic.StringRes
import com.oplus.supertext.ostatic.StyleRes
import com.oplus.supertext.ostatic.ViewIdRes
import supertext.link.OnDeepLinkItemClickListener
import supertext.ui.MapAppAdapter

class MapAppLinkFeature(onDeepLinkItemClickListener: OnDeepLinkItemClickListener, linkListener: ItemManager?) : AddressBaseLinkFeature(onDeepLinkItemClickListener, linkListener) {

    /**
     * Only dialog this instance tracks; it is null whenever no panel has been built or the last
     * one was dismissed.
     */
    private var mapDialog: COUIBottomSheetDialog? = null
    override fun navigateTo(context: Context, inputString: String, item: DeepLinkPopupItem) {
        SuperTextTracker.reportAiOperation("", item.nlpKey, "", context.packageName);
        checkAndOpenMap(context, inputString)
    }

    /**
     * 检验并进行操作
     */
    private fun checkAndOpenMap(context: Context, inputString: String) {
        SuperTextLog.debug(TAG, "checkMapAppInstalled start")
        val hasGaodeMap = MiscUtils.isAppEnabled(context, GAODE_PACKAGE_NAME)
        val hasBaiduMap = MiscUtils.isAppEnabled(context, BAIDU_PACKAGE_NAME)
        // With both apps enabled, the one MapAppUtils reports as most used wins, and isGaodeApp is
        // true when no recent usage data exists. With exactly one enabled, hasGaodeMap alone picks
        // it: true opens that app, false opens the other.
        when {
            hasGaodeMap && hasBaiduMap -> {
                SuperTextLog.debug(TAG, "all maps are installed, getRecentMapApp")
                if (MapAppUtils.hasRecentMapUsage(context)) {
                    openMapApp(context, inputString, MapAppUtils.isGaodeMostUsed(context))
                } else {
                    SuperTextLog.debug(TAG, "getUsageStats failed")
                    openMapApp(context, inputString, true)
                }
            }
            !hasGaodeMap && !hasBaiduMap -> {
                SuperTextLog.debug(TAG, "all maps are not installed, showAppDownloadDialog")
                SuperTextTracker.reportTextShare(inputString)
                showAppDownloadDialog(context)
            }
            else -> {
                SuperTextLog.debug(TAG, "just only one map are installed, jumpMapApp")
                openMapApp(context, inputString, hasGaodeMap)
            }
        }
    }

    private fun dismissDialog() {
        // The reference is cleared even when the dialog was already hidden, so the next
        // showAppDownloadDialog always builds a fresh one.
        if (mapDialog != null && mapDialog?.isShowing == true) {
            mapDialog?.dismiss()
        }
        mapDialog = null
    }

    private fun openMapApp(context: Context, inputString: String, isGaodeApp: Boolean) {
        SuperTextTracker.reportTextSelect(inputString, isGaodeApp)
        MapAppUtils.openMapApp(context, inputString, isGaodeApp)
    }

    private fun showAppDownloadDialog(context: Context) {
        // Either way a new dialog replaces mapDialog; an existing one is first dismissed so an
        // earlier panel is not left on screen.
        if (mapDialog == null) {
            mapDialog = COUIBottomSheetDialog(context, StyleRes.bottomSheetDialog)
        } else {
            dismissDialog()
            mapDialog = COUIBottomSheetDialog(context, StyleRes.bottomSheetDialog)
        }
        val view = LayoutInflater.from(context).inflate(LayoutRes.mapAppDownloadPanel, null)
        // The inflated layout must contain toolbar and mapAppList; the !! calls throw if either is
        // missing.
        val toolbar = view.findViewById<COUIToolbar>(ViewIdRes.toolbar)!!
        toolbar.title = context.getString(StringRes.mapAppDownloadTitle)
        toolbar.setIsTitleCenterStyle(true)
        toolbar.inflateMenu(RawRes.mapAppDownloadMenu)
        val copyMenuItem = toolbar.menu.findItem(ViewIdRes.menuClose)
        // The menuClose item only reports and closes the panel; returning true marks the click as
        // handled.
        copyMenuItem.setOnMenuItemClickListener {
            SuperTextTracker.reportCopyOperation()
            dismissDialog()
            true
        }
        // Entry order is fixed: the GAODE_PACKAGE_NAME app first, then the other, each with its
        // name string and icon.
        val appItems = ArrayList<MapAppEntity>().apply {
            add(
                MapAppEntity(
                    context.getString(StringRes.gaodeMapName),
                    ContextCompat.getDrawable(context, DrawableRes.gaodeMapIcon)
                )
            )
            add(
                MapAppEntity(
                    context.getString(StringRes.baiduMapName),
                    ContextCompat.getDrawable(context, DrawableRes.baiduMapIcon)
                )
            )
        }
        val clickHandler = MapAppItemClickHandler(context, this)
        val mapAppAdapter = MapAppAdapter(appItems, clickHandler)
        view.findViewById<COUIRecyclerView>(ViewIdRes.mapAppList)!!.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mapAppAdapter
        }
        mapDialog?.apply {
            setContentView(view)
            dragableLinearLayout.setBackgroundColor(ContextCompat.getColor(context, ColorRes.panelBackground))
            // INVISIBLE hides the drag handle but keeps its space in the panel layout.
            dragableLinearLayout.dragView.visibility = View.INVISIBLE
            show()
        }
    }

    /**
     * Nested class holding the context and the owning feature, which lets it call the feature's
     * private dismissDialog.
     */
    class MapAppItemClickHandler(private val context: Context, private val mapAppLinkFeature: MapAppLinkFeature) : MapAppSelectListener {
        override fun onItemClick(mapAppEntity: MapAppEntity) {
            SuperTextLog.debug(TAG, "onItemClick: $mapAppEntity")

            // The choice is made by display name, so any entity whose name differs from
            // gaodeMapName maps to BAIDU_PACKAGE_NAME.
            val isGaodeApp = context.getString(StringRes.gaodeMapName) == mapAppEntity.name

            // The panel is closed before the network check, so with no network the user sees only
            // the toast and no market page opens.
            mapAppLinkFeature.dismissDialog()
            SuperTextTracker.reportCallDisplay(isGaodeApp)
            if (!NetworkUtils.isNetworkConnected(context)) {
                SuperTextLog.debug(TAG, "getNetState is false")
                Toast.makeText(context, context.getString(StringRes.networkUnavailable), Toast.LENGTH_SHORT).show()
                return
            }
            MapAppUtils.openMarket(
                "market://details?id=" + (if (isGaodeApp) GAODE_PACKAGE_NAME else BAIDU_PACKAGE_NAME),
                context
            )
        }
    }

    companion object {
        private const val TAG = "AddressTextLinkFeature"
        private const val GAODE_PACKAGE_NAME = "com.autonavi.minimap"
        private const val BAIDU_PACKAGE_NAME = "com.baidu.BaiduMap"
    }
}
