package app.view.nested

/**
 * A child view that takes part in [NestedScrollHelper]'s nested scrolling: it says whether it can
 * scroll now and takes the distance its parent leaves unconsumed.
 */
interface NestedScrollableChild {
    fun canNestedScroll(): Boolean

    fun dispatchNestedScroll(dyUnconsumed: Int, consumed: IntArray, type: Int)
}
