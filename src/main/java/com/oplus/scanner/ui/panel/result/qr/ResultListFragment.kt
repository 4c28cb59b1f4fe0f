/*
 * Lists the tags of a scan result as jump preferences with icons. On view creation it hides the
 * toolbar and shows a loading state. If the entries are already cached, it rebuilds the list at
 * once. Otherwise a worker thread attaches the presenter, calls createTask, loads an icon for each
 * tag in qrTagList at the preferenceIcon pixel size, and posts addPreferenceItems to the main
 * thread. Clicking an item passes its position in the list to the presenter's setState.
 */
package com.oplus.scanner.ui.panel.result.qr

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import app.scan.callback.ScanRouter
import com.garberex.appcompat.preference.COUIJumpPreference
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.oplus.scanengine.common.data.ParseData
import com.oplus.scanengine.common.data.QBarScanResult
import com.oplus.scanengine.common.data.UrlParseData
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.scanner.ui.panel.PanelStringResources
import com.oplus.scanner.ui.panel.result.base.BasePanelPreferenceFragment
import inject.Inject
import app.inject.FieldInjector
import res.ids.DimenIds
import iconloader.PreferenceIconLoader
import toolbarres.ToolbarIds

class ResultListFragment : BasePanelPreferenceFragment() {
    @Inject
    private var presenter: ScanRouter<UrlParseData, ParseData, QBarScanResult>? = null

    /**
     * Holds a title/key string and an icon for each tag. It is null until the first load finishes,
     * is written on the worker thread, and is read on the main thread.
     */
    private var iconEntries: List<Pair<String?, Drawable?>>? = null

    /**
     * The category currently inside key_container, kept so the next rebuild can remove it instead
     * of stacking a second copy of the list.
     */
    private var itemCategory: COUIPreferenceCategory? = null

    init {
        // 注入 presenter
        FieldInjector.inject(this)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        addPreferencesFromResource(PanelStringResources.resultList)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 隐藏 Toolbar
        val toolbar = view.findViewById<Toolbar>(ToolbarIds.toolbar)
        toolbar?.visibility = View.GONE
        showLoading()
        // When the view is recreated after the data is loaded, the cached entries are reused and
        // no new task is started.
        if (iconEntries == null) {
            startLoading()
        } else {
            addPreferenceItems()
        }
    }

    // 后台任务：加载数据
    private fun startLoading() {
        ThreadUtils.postToWork {
            loadData()
        }
    }

    // 数据加载完毕后调用的函数
    private fun onDataLoaded() {
        // 在主线程处理数据，添加到 UI
        addPreferenceItems()
    }

    // 加载图标
    private fun loadData() {
        // 耗时任务
        // 通过 ScanRouter 获取解析结果
        val activity = activity ?: return
        this.presenter?.attach(activity)
        // If createTask returns null, no icons are loaded and onDataLoaded is never posted.
        this.presenter?.createTask(this.bitmapPath, this.subjectType)?.let { result ->
            val iconSize = activity.resources.getDimensionPixelSize(DimenIds.preferenceIcon)
            this.iconEntries = PreferenceIconLoader.loadIcons(
                activity,
                result.qrTagList,
                iconSize
            )
            ThreadUtils.postToMain { onDataLoaded() }
        }
    }

    private fun addPreferenceItems() {
        hideLoading()
        val screen = preferenceManager.findPreference<PreferenceScreen>("key_container")
        // Every call replaces the category added before in key_container and fills it from iconEntries.
        itemCategory?.let { screen?.removePreference(it) }
        val category = COUIPreferenceCategory(screen?.context, null)
        itemCategory = category
        screen?.addPreference(category)
        // The index is the entry's position in iconEntries; the click handler passes it unchanged
        // to setState.
        this.iconEntries?.forEachIndexed { index, entry ->
            if (entry == null) {
                return@forEachIndexed
            }
            val pref = COUIJumpPreference(screen?.context)
            // The entry's string serves as both the preference key and the visible title.
            pref.key = entry.first
            pref.W0(null)
            pref.V0(1)
            pref.title = entry.first
            pref.icon = entry.second
            // Returns true, so the click counts as handled; setState is called only while an
            // activity is attached.
            pref.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                if (activity != null) {
                    this.presenter?.setState(index)
                }
                true
            }
            category.addPreference(pref) // 将每一项添加到 category 中
        }
    }

    companion object
}
