/*
 * Abstract scroll listener that asks a subclass for more items when a RecyclerView is scrolled
 * down close to its end. onScrolled records the latest vertical delta, works out the layout
 * manager kind once, and stores the last visible adapter position. onScrollStateChanged then
 * compares that position with the item count, using a margin that depends on the layout kind, and
 * calls loadMore. The check therefore relies on onScrolled having run before a state change
 * arrives.
 */
package com.coloros.ocrscanner.album

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

@Suppress("DEPRECATION", "CAST_NEVER_SUCCEEDS", "UNUSED_CHANGED_VALUE")
abstract class OnRecyclerViewScrollListener : RecyclerView.OnScrollListener() {

    enum class LAYOUT_MANAGER_TYPE {
        LINEAR,
        GRID,
        STAGGERED_GRID
    }

    /**
     * Null until the first onScrolled call detects the layout kind or a subclass sets it; while it
     * is null, no load check can pass.
     */
    private var layoutManagerType: LAYOUT_MANAGER_TYPE? = null

    /**
     * Reused buffer for the staggered layout's last position in each span, sized to spanCount when
     * it is first needed.
     */
    private var lastPositions: IntArray? = null
    private var lastVisiblePosition: Int = 0
    private var scrollState: Int = 0
    /**
     * Vertical delta from the latest onScrolled call; a positive value means the last movement was
     * toward the end of the list.
     */
    private var scrollDy = 0

    abstract fun loadMore()

    protected fun getLayoutManagerType(): LAYOUT_MANAGER_TYPE? {
        return layoutManagerType
    }

    protected fun setLayoutManagerType(type: LAYOUT_MANAGER_TYPE?) {
        layoutManagerType = type
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        scrollState = newState
        // A layout manager must be attached here, or the non-null assertion throws.
        val layoutManager = recyclerView.layoutManager!!
        val childCount = layoutManager.childCount
        val itemCount = layoutManager.itemCount
        var isLoadMore = false
        // The trigger point moves earlier as the layout widens: linear waits for the last item,
        // staggered triggers one span early, and grid triggers two rows early. For example, a grid
        // with 30 items and spanCount 3 triggers once the last fully visible position reaches 30 -
        // 1 - 6 = 23.
        when (layoutManagerType) {
            LAYOUT_MANAGER_TYPE.LINEAR -> isLoadMore = lastVisiblePosition >= itemCount - 1
            LAYOUT_MANAGER_TYPE.STAGGERED_GRID -> isLoadMore =
                lastVisiblePosition >= itemCount - 1 - (layoutManager as StaggeredGridLayoutManager).spanCount
            LAYOUT_MANAGER_TYPE.GRID -> isLoadMore =
                lastVisiblePosition >= itemCount - 1 - (layoutManager as GridLayoutManager).spanCount * 2
            else -> {
            }
        }

        // This runs on every state change (dragging, settling or idle); requiring children and a
        // downward last delta skips empty lists and upward scrolls.
        if (childCount > 0 && isLoadMore && scrollDy > 0) {
            loadMore()
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        scrollDy = dy
        val layoutManager = recyclerView.layoutManager
        if (layoutManagerType == null) {
            // Grid is tested before linear because GridLayoutManager extends LinearLayoutManager;
            // swapping the order would classify grids as linear.
            if (layoutManager is GridLayoutManager) {
                layoutManagerType = LAYOUT_MANAGER_TYPE.GRID
            } else if (layoutManager is LinearLayoutManager) {
                layoutManagerType = LAYOUT_MANAGER_TYPE.LINEAR
            } else if (layoutManager is StaggeredGridLayoutManager) {
                layoutManagerType = LAYOUT_MANAGER_TYPE.STAGGERED_GRID
            } else {
                throw RuntimeException(
                    "Unsupported LayoutManager used. Valid ones are " +
                            "LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager"
                )
            }
        }

        when (layoutManagerType) {
            LAYOUT_MANAGER_TYPE.LINEAR -> {
                val linearLayoutManager = layoutManager as LinearLayoutManager
                lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition()
            }
            LAYOUT_MANAGER_TYPE.GRID -> {
                val gridLayoutManager = layoutManager as GridLayoutManager
                // Grid uses completely visible positions, while the other kinds accept partly
                // visible ones.
                lastVisiblePosition = gridLayoutManager.findLastCompletelyVisibleItemPosition()
            }
            LAYOUT_MANAGER_TYPE.STAGGERED_GRID -> {
                val staggeredGridLayoutManager = layoutManager as StaggeredGridLayoutManager
                if (lastPositions == null) {
                    lastPositions = IntArray(staggeredGridLayoutManager.spanCount)
                }
                staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions!!)
                // The largest per-span position stands for overall progress; for example, spans
                // ending at 14 and 17 give 17.
                lastVisiblePosition = findMax(lastPositions!!)
            }
            else -> {
            }
        }
    }

    /**
     * Linear scan for the largest value, starting from the first element, so the array needs at
     * least one entry.
     */
    private fun findMax(lastPositions: IntArray): Int {
        var max = lastPositions[0]
        for (value in lastPositions) {
            if (value > max) {
                max = value
            }
        }
        return max
    }
}
