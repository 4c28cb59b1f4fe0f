/*
 * Exposes each tab drawn by MainTabLayout as a virtual accessibility node through
 * ExploreByTouchHelper. updateTabItems must first be given the tab rectangles and labels; until
 * then no node exists. Each update issues fresh View ids and keys three maps by them. Touch
 * lookup, node population and click handling all read these maps, and a click is passed back to
 * the layout by tab index, not by id.
 */
package com.oplus.scanner.ui.main

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.customview.widget.ExploreByTouchHelper
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import com.oplus.scanner.common.utils.AppLog
import java.util.ArrayList
import java.util.HashMap

class MainTabAccessibilityHelper(
    private val tabLayout: MainTabLayout
) : ExploreByTouchHelper(tabLayout) {

    companion object {
        private const val TAG = "MainTabAccessibilityHelper"
    }

    /**
     * The three maps share one key set, the ids from the last updateTabItems call, and the size
     * checks below rely on that.
     */
    private val virtualViewBounds = mutableMapOf<Int, Rect>()
    private val virtualViewTexts = mutableMapOf<Int, String>()
    private val virtualIdToTabIndex = mutableMapOf<Int, Int>()

    fun updateTabItems(tabItemMap: HashMap<Int,Rect>,texts:ArrayList<String>) {
        virtualViewBounds.clear()
        virtualViewTexts.clear()
        virtualIdToTabIndex.clear()
        // A size mismatch leaves all maps empty, so no virtual nodes exist. The keys of tabItemMap
        // index into texts, so they must lie in 0 until texts.size.
        if (tabItemMap.size == texts.size)
        {
            tabItemMap.toList().forEach {
                val id = View.generateViewId()
                virtualViewBounds.put(id, it.second)
                virtualViewTexts.put(id, texts[it.first])
                virtualIdToTabIndex.put(id, it.first)
            }
        }
    }

    override fun getVirtualViewAt(x: Float, y: Float): Int {
        AppLog.logInfo(TAG, " virtualViews:" + virtualViewBounds.size)
        for ((virtualId, rect) in virtualViewBounds) {
            if (rect.contains(x.toInt(), y.toInt())) {
                return virtualId
            }
        }
        // Int.MIN_VALUE is ExploreByTouchHelper's INVALID_ID, meaning the point hits no tab.
        return Int.MIN_VALUE
    }

    override fun getVisibleVirtualViews(virtualViewIds: MutableList<Int>?) {
        virtualViewIds?.clear()
        virtualViewBounds.keys.forEach { id ->
            virtualViewIds?.add(id)
        }
    }

    override fun onPopulateNodeForVirtualView(virtualViewId: Int, node: AccessibilityNodeInfoCompat) {
        AppLog.logInfo(TAG, "onPopulateNodeForVirtualView")
        // 1. 限制node在tab上
        val bounds = virtualViewBounds[virtualViewId]
        if (bounds != null && virtualViewBounds.size == virtualViewTexts.size) {
            val location = IntArray(2)
            tabLayout.getLocationOnScreen(location)
            // Example: a layout at screen (0, 2000) with tab bounds (100, 10, 300, 80) gives
            // screen bounds (100, 2000, 300, 2080). The top comes from the layout, not the tab.
            val bx: Int = bounds.left + location[0]
            val by: Int = location[1]
            val cx: Int = bounds.right + location[0]
            val cy: Int = bounds.bottom + location[1]
            val childBound = Rect(bx, by, cx, cy)

            val tabRect = Rect(tabLayout.left, location[1],tabLayout.right,tabLayout.bottom + location[1])

            node.setBoundsInScreen(childBound)
            node.setBoundsInParent(tabRect)
            node.setVisibleToUser(true)

            // 2. 可交互
            node.setText(virtualViewTexts[virtualViewId])
            node.setFocusable(true)
            node.setClickable(true)
            node.setContentDescription(virtualViewTexts[virtualViewId])
            node.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK)
        } else {
            // 异常情况，返回空的node
            node.setFocusable(false)
            node.setClickable(false)
            node.setBoundsInParent(Rect())
            node.setBoundsInScreen(Rect())
            node.setContentDescription("")
        }
    }

    override fun onPerformActionForVirtualView(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean {
        AppLog.logDebug(TAG, "onPerformActionForVirtualView $virtualViewId")
        when (action) {
            AccessibilityNodeInfoCompat.ACTION_CLICK -> {
                // 虚拟id是动态变化的，所以需要用tabIndex来保存id，通过tabIndex来点击
                if (virtualIdToTabIndex.size == virtualViewBounds.size)
                {
                    val targetTabIndex:Int? = virtualIdToTabIndex[virtualViewId]
                    if (targetTabIndex != null)
                    {
                        tabLayout.setCurrentTabIndex(targetTabIndex)
                    }
                }
                // A click reports success even when the id is stale and no tab gets selected.
                return true
            }
        }
        return false
    }

    fun getVirtualIdForTab(tabIndex: Int): Int {
        // Returns INVALID_ID when the index is not among the current tabs.
        return virtualIdToTabIndex.entries
            .find { it.value == tabIndex }?.key ?: Int.MIN_VALUE
    }
}
