// Stand-in for the UI kit's tab mediator for an AndroidX ViewPager2 (short name c_2), through Material's TabLayoutMediator.
package com.garberex.appcompat.tablayout

import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class c_2(tabLayout: COUITabLayout, pager: ViewPager2, strategy: TabConfigurationStrategy) {

    /** The tab handed to the strategy: w(textRes) sets its text. */
    class Tab(val tab: TabLayout.Tab) {
        fun w(textRes: Int) {
            tab.setText(textRes)
        }
    }

    fun interface TabConfigurationStrategy {
        fun onConfigureTab(tab: Tab, position: Int)
    }

    private val mediator = TabLayoutMediator(tabLayout, pager) { tab, position -> strategy.onConfigureTab(Tab(tab), position) }

    /** Attaches the tabs to the pager. */
    fun a() = mediator.attach()
}
