// Stand-in for the UI kit's tab mediator (short name f_2): links a COUITabLayout to a COUIViewPager2 through Material's TabLayoutMediator.
package com.garberex.appcompat.tablayout

import com.garberex.appcompat.viewpager.COUIViewPager2
import com.google.android.material.tabs.TabLayoutMediator

class f_2(tabLayout: COUITabLayout, pager: COUIViewPager2, strategy: TabConfigurationStrategy) {

    fun interface TabConfigurationStrategy {
        fun onConfigureTab(tab: d_2, position: Int)
    }

    private val mediator = TabLayoutMediator(tabLayout, pager.viewPager) { tab, position ->
        strategy.onConfigureTab(d_2(tab), position)
    }

    /** Attaches: builds the tabs from the pager's adapter and keeps both in step. */
    fun a() = mediator.attach()

    fun b() = mediator.detach()
}
