package com.coloros.ocrscanner.objects

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.coloros.ocrscanner.R
import com.coloros.ocrscanner.utils.ConnectivityUtils
import com.coloros.ocrscanner.utils.LogUtils

/**
 * Shows the recognised items of an object result as a list: each row has the item's name and
 * description, and a tap on a row opens the item's page. Collapsed ([collapsible] and not
 * expanded), a description shows its first lines only.
 */
open class LocalContentContainer(
    activity: AppCompatActivity,
    callback: ContainerCallback?,
    parent: View,
    private val collapsible: Boolean,
) : GeneralContainer<ObjectDataParser.StructuredData>(activity, callback, parent) {

    private var expanded = !collapsible
    private var list: LinearLayout? = null

    fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
        list?.let { rows ->
            for (i in 0 until rows.childCount) {
                rows.getChildAt(i).findViewById<TextView>(R.id.local_content_description)?.maxLines = descriptionLines()
            }
        }
    }

    private fun descriptionLines() = if (expanded) Int.MAX_VALUE else COLLAPSED_LINES

    private fun listView(): LinearLayout {
        list?.let { return it }
        val stub = parent.findViewById<View>(R.id.stub_general)
        val inflated = if (stub is ViewStub) stub.inflate() else parent.findViewById(R.id.local_content_list)
        return (inflated as LinearLayout).also { list = it }
    }

    override fun bindData(data: ObjectDataParser.StructuredData) {
        val rows = listView()
        rows.removeAllViews()
        val items = data.mItemData.orEmpty()
        for (item in items) {
            val row = LayoutInflater.from(activity).inflate(R.layout.item_local_content, rows, false)
            row.findViewById<TextView>(R.id.local_content_title).text = item.title
            row.findViewById<TextView>(R.id.local_content_description).apply {
                text = item.description
                visibility = if (TextUtils.isEmpty(item.description)) View.GONE else View.VISIBLE
                maxLines = descriptionLines()
            }
            if (!TextUtils.isEmpty(item.linkUrl)) {
                row.setOnClickListener { openLink(item.linkUrl!!) }
            }
            rows.addView(row)
        }
        rows.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
        callback?.onContentFinished(items.isNotEmpty(), ConnectivityUtils.getNetworkErrorCode())
    }

    override fun dismiss() {
        list?.visibility = View.GONE
    }

    override fun release() {
        list?.removeAllViews()
    }

    private fun openLink(url: String) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            LogUtils.error(TAG, "no app opens " + url)
        }
    }

    companion object {
        private const val TAG = "LocalContentContainer"
        private const val COLLAPSED_LINES = 3
    }
}
