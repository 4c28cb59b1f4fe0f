/*
 * Builds the recognition result panel from intent extras and shows either structured item data or
 * a blank page. initView reads the required info extra and the optional company extra from the
 * host activity's intent, inflates the result layout and passes it to setContent. setContent
 * configures the toolbar and calls showResult. showResult parses the extras into structured data
 * and binds the items into a LocalContentContainer when the network code matches a fixed constant
 * and items exist; otherwise handleError shows a blank page. Destroying the fragment also finishes
 * its activity unless that activity is already destroyed.
 */
package com.coloros.ocrscanner.recognize

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.appcompat.app.AppCompatActivity
import com.coloros.ocrscanner.R
import com.coloros.ocrscanner.objects.GeneralContainer
import com.coloros.ocrscanner.objects.LocalContentContainer
import com.coloros.ocrscanner.objects.ObjectDataParser
import com.coloros.ocrscanner.utils.ConnectivityUtils
import com.coloros.ocrscanner.utils.LogUtils
import com.coloros.ocrscanner.widget.BlankPage
import com.garberex.appcompat.panel.COUIPanelFragment
import com.garberex.appcompat.panel.d_2
import com.garberex.appcompat.toolbar.COUIToolbar

class ImgRecognizeResultPanelFragment : COUIPanelFragment(), GeneralContainer.ContainerCallback {

    /**
     * Created on the first successful result and reused on later calls to showResult.
     */
    private var mGeneralContainer: GeneralContainer<*>? = null
    private lateinit var mObjectInfo: String
    private lateinit var mObjectCompany: String

    override fun initView(view: View?) {
        // The info extra must be present: if it is absent, its lateinit field stays unset and
        // showResult throws when it reads it. The company extra is optional.
        activity?.let {
            (it as Activity).intent.getStringExtra("object_info")?.let {info ->
                mObjectInfo = info
            }
            it.intent.getStringExtra("object_company")?.let {company ->
                mObjectCompany = company
            }
            // Inflated without a parent, so it is attached only when setContent adds it to the
            // panel's content view.
            val contentView = LayoutInflater.from(it)
                    .inflate(R.layout.alert_img_recognize_result, null, false)
            setContent(contentView)
        }
    }

    private fun setContent(view: View) {
        (contentView as? ViewGroup)?.addView(view)
        val panelTitle = view.findViewById<COUIToolbar>(R.id.toolbar_recognize_result)
        panelTitle?.apply {
            title = context.resources.getString(R.string.title_img_recoginze)
            setIsTitleCenterStyle(true)
            // The confirm item loses its icon and is disabled. Cancel dismisses the parent
            // fragment only when that parent is a d_2, and the listener returns true to mark the
            // click as consumed.
            menu.findItem(R.id.menu_confirm).icon = null
            menu.findItem(R.id.menu_confirm).isEnabled = false
            menu.findItem(R.id.menu_cancel).setOnMenuItemClickListener {
                (parentFragment as? d_2)?.dismiss()
                true
            }
        }
        // INVISIBLE rather than GONE, so the drag view keeps its layout space.
        getDragView()?.visibility = View.INVISIBLE
        // Passes null for the company when the intent lacked that extra, because reading an unset
        // lateinit field throws.
        showResult(mObjectInfo, if (::mObjectCompany.isInitialized) mObjectCompany else null)
    }

    private fun showResult(objectInfo: String, company: String?) {
        val objectJsonData = ObjectDataParser.instance().parse(company, objectInfo)
        val structuredData = ObjectDataParser.convertStructuredData(activity, objectJsonData)

        val networkState = ConnectivityUtils.getNetworkErrorCode()
        // Any other network code goes straight to handleError. A matching code with no items also
        // ends in handleError with that same code.
        if (networkState == com.heytap.addon.util.d_2.a) {
            if (!structuredData.mItemData.isNullOrEmpty()) {
                if (mGeneralContainer == null) {
                    activity?.let {
                        // Built once against the panel's content view and expanded before its
                        // first bind.
                        mGeneralContainer = LocalContentContainer(
                                it as AppCompatActivity,
                                this, contentView, false)
                        (mGeneralContainer as LocalContentContainer).setExpanded(true)
                    }
                }
                (mGeneralContainer as LocalContentContainer).bindData(structuredData)
                LogUtils.debug(TAG, "mItemData, show info")
            } else {
                LogUtils.debug(TAG, "handleError empty_content")
                handleError(networkState)
            }
        } else {
            handleError(networkState)
        }
    }

    /**
     * Only logs. Neither argument is used.
     */
    override fun onContentFinished(success: Boolean, errorCode: Int) {
        if (LogUtils.isEnabled()) {
            LogUtils.debug(TAG, "onContentFinished")
        }
    }

    private fun handleError(errorCode: Int) {
        // Hides the general stub and shows the blank page, which receives the error code and the
        // empty-content string.
        val stubGeneral = contentView.findViewById<View>(R.id.stub_general) as ViewStub
        stubGeneral.visibility = View.GONE
        contentView.findViewById<BlankPage>(R.id.blank_page).visibility = View.VISIBLE
        contentView.findViewById<BlankPage>(R.id.blank_page)
            .updateNetworkState(errorCode, R.string.empty_content)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ties the activity's lifetime to this panel, so closing the panel also closes the host
        // activity. The check skips finish when the activity has already been destroyed.
        if (activity?.isDestroyed != true) {
            activity?.finish()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val TAG = "ImgRecognizeResultPanelFragment"
    }
}
