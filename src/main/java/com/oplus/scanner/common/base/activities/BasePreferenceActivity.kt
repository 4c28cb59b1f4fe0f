/*
 * Base for settings screens: the activity sets its layout and places a PreferenceFragment that
 * calls back into it for the preference XML, the title and click handling. Once its view exists,
 * the fragment styles the toolbar, adds a header image as tall as the status bar to the app bar,
 * loads the preferences and then calls onFragmentViewCreated. A one-shot layout listener then pads
 * the list so it starts below the app bar.
 */
package com.oplus.scanner.common.base.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import app.resources3.DrawableIds
import com.garberex.appcompat.grid.COUIPercentWidthRecyclerView
import com.garberex.appcompat.preference.h_2
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.oplus.scanner.common.utils.ScreenUtils
import res.ids.IntegerIds
import res.ids.LayoutIds
import res.ids.StyleIds
import res.ids.ViewIds
import widget.ids.WidgetViewIds

@SuppressLint("NewApi")
abstract class BasePreferenceActivity : BaseActivity() {

    /**
     * Returning null leaves the fragment without any preferences loaded from XML.
     */
    abstract fun getPreferenceXmlResId(): Int?
    abstract fun getTitleResId(): Int?
    open fun onPreferenceClicked(preference: Preference?) {}
    open fun onFragmentViewCreated(view: View, preferenceFragment: h_2) {}

    /**
     * The activity link comes only from setActivity. A fragment that the framework rebuilds
     * through the no-argument constructor keeps it null, and every activity?. call below then does
     * nothing.
     */
    class PreferenceFragment() : h_2() {

        private var activity: BasePreferenceActivity? = null

        fun setActivity(activity: BasePreferenceActivity) {
            this.activity = activity
        }

        /**
         * Forwards each click to onPreferenceClicked and always returns true.
         */
        override fun G(preference: Preference?): Boolean {
            activity?.onPreferenceClicked(preference)
            return true
        }

        /**
         * The toolbar and app bar are set up before the XML resource is passed to O, and
         * onFragmentViewCreated runs last, after all of these.
         */
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            val toolbar = view.findViewById<COUIToolbar>(WidgetViewIds.toolbar)!!
            setupToolbar(toolbar)
            val appBarLayout = view.findViewById<AppBarLayout>(WidgetViewIds.appBarLayout)!!
            setupAppBarLayout(appBarLayout)
            activity?.getPreferenceXmlResId()?.let {
                O(it)
            }
            activity?.onFragmentViewCreated(view, this)
        }

        /**
         * Small windows keep the superclass list. Otherwise a percent-width list is inflated with
         * its pointer-down action turned off and the result of W() as its layout manager.
         */
        override fun Y(
            inflater: LayoutInflater,
            parent: ViewGroup?,
            savedInstanceState: Bundle?
        ): RecyclerView {
            val context = context

            if (context != null && ScreenUtils.isSmallWindow(context)) {
                return super.Y(inflater, parent, savedInstanceState)
            }

            return (inflater.inflate(
                LayoutIds.percentWidthRecyclerView, parent, false
            ) as COUIPercentWidthRecyclerView).apply {
                setEnablePointerDownAction(false)
                setLayoutManager(W())
            }
        }

        @SuppressLint("PrivateResource")
        private fun setupToolbar(toolbar: COUIToolbar) {
            toolbar.background = null
            toolbar.setNavigationIcon(DrawableIds.navigationIcon)
            activity?.getTitleResId()?.let { resId ->
                toolbar.setTitleTextAppearance(context, StyleIds.toolbarTitle)
                toolbar.setTitle(resId)
            }
            // Navigation finishes the activity directly rather than going through
            // onOptionsItemSelected.
            toolbar.setNavigationOnClickListener {
                onBackClicked(it)
            }
        }

        private fun onBackClicked(view: View) {
            activity?.finish()
        }

        private fun setupAppBarLayout(appBarLayout: AppBarLayout) {
            appBarLayout.background = null

            val headerImage = createHeaderImage()
            // Index 0 makes the header the app bar's first child, with the height set in
            // createHeaderImage.
            appBarLayout.addView(headerImage, 0, headerImage.layoutParams)
            val preferenceLayout = appBarLayout.findViewById<View>(WidgetViewIds.anchorView)!!
            val recyclerView: RecyclerView = listView
            ViewCompat.setNestedScrollingEnabled(recyclerView, true)
            val layoutListener = PaddingLayoutListener(
                recyclerView,
                appBarLayout,
                preferenceLayout,
                this
            )
            recyclerView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        }

        private fun createHeaderImage(): View {
            val headerImage = ImageView(getActivity())
            headerImage.scaleType = ImageView.ScaleType.FIT_XY
            headerImage.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtils.getStatusBarHeight(getActivity())
            )
            return headerImage
        }

        /**
         * Runs on each global layout until the list has its first child. It then sets the top
         * padding of the list's parent FrameLayout to the app bar's measured height minus the
         * anchor height and unregisters itself, so the padding is applied once. An app bar of 300
         * px and an anchor of 60 px give a padding of 240 px. The cast throws if the parent is not
         * a FrameLayout.
         */
        class PaddingLayoutListener(
            private val recyclerView: RecyclerView,
            private val appBarLayout: AppBarLayout,
            private val anchorView: View,
            private val fragment: PreferenceFragment
        ) : ViewTreeObserver.OnGlobalLayoutListener {
            @SuppressLint("RestrictedApi")
            override fun onGlobalLayout() {
                if (recyclerView.getChildAt(0) != null) {
                    val recyclerViewPaddingTop =
                        appBarLayout.measuredHeight - anchorView.height
                    (fragment.listView.parent as FrameLayout).setPadding(
                        0,
                        recyclerViewPaddingTop,
                        0,
                        0
                    )
                    recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            }
        }
    }

    /**
     * Read from a boolean resource; BaseActivity.onCreate uses it to choose the navigation bar
     * icon appearance.
     */
    override fun isTranslucentBars(): Boolean {
        return resources.getBoolean(IntegerIds.translucentBars)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.preferenceActivity)
        // The commit is scheduled rather than run at once, so the fragment's view does not exist
        // yet when this method returns.
        supportFragmentManager.beginTransaction()
            .replace(
                ViewIds.fragmentContainer,
                PreferenceFragment().apply {
                    setActivity(this@BasePreferenceActivity)
                }
            ).commit()
        // Bottom padding equal to the navigation bar height keeps the list clear of that bar.
        findViewById<FrameLayout>(ViewIds.fragmentContainer)!!.setPadding(
            0,
            0,
            0,
            ScreenUtils.getNavigationBarHeight(this)
        )
    }
}
