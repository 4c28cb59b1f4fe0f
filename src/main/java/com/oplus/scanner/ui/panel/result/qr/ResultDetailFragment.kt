/*
 * Shows a preference screen for a scan result while the scan task runs in the background. On view
 * creation it hides the toolbar and shows a loading state. On a worker thread it attaches the
 * presenter and calls createTask, ignoring the result, then hides the loading state on the main
 * thread. Clicking the "key_view_result" entry calls release on the presenter.
 */
package com.oplus.scanner.ui.panel.result.qr

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.preference.Preference
import app.scan.callback.ScanRouter
import com.garberex.appcompat.preference.COUIPreference
import com.oplus.scanengine.common.data.ParseData
import com.oplus.scanengine.common.data.QBarScanResult
import com.oplus.scanengine.common.data.UrlParseData
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.scanner.ui.panel.PanelStringResources
import com.oplus.scanner.ui.panel.result.base.BasePanelPreferenceFragment
import inject.Inject
import app.inject.FieldInjector
import toolbarres.ToolbarIds

class ResultDetailFragment : BasePanelPreferenceFragment() {
    @Inject
    private var presenter: ScanRouter<UrlParseData, ParseData, QBarScanResult>? = null

    init {
        // 注入 presenter
        FieldInjector.inject(this)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        addPreferencesFromResource(PanelStringResources.resultDetail)
        val key = "key_view_result"
        val preference = findPreference<COUIPreference>(key)
        // Returns false, so the click is not marked as handled by this listener.
        preference?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            // release is called only while the fragment is attached to an activity.
            if (activity != null) {
                this.presenter?.release()
            }
            false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 隐藏 Toolbar
        val toolbar = view.findViewById<Toolbar>(ToolbarIds.toolbar)
        toolbar?.visibility = View.GONE
        showLoading()
        ThreadUtils.postToWork { loadData() }
    }

    private fun loadData() {
        // 耗时任务
        val activity = activity ?: return
        this.presenter?.attach(activity)
        // The returned result is discarded; this fragment only waits for the task to finish.
        this.presenter?.createTask(this.bitmapPath, this.subjectType)
        ThreadUtils.postToMain { refreshPreferences() }
    }

    // 在主线程刷新界面
    private fun refreshPreferences() {
        hideLoading()
    }

    companion object
}
