/*
 * Feeds ViewPager2 one page per injected entry, in list order.
 */
package com.oplus.scanner.ui.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import com.oplus.scanner.common.core.mainpage.MainPageListener
import androidx.viewpager2.adapter.FragmentStateAdapter
import inject.InjectEntry

class MainPagerAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val fragmentCreators: List<InjectEntry<MainPageListener>>
) : FragmentStateAdapter(fragmentManager, lifecycle) {
    override fun getItemCount(): Int {
        return fragmentCreators.size
    }

    override fun createFragment(position: Int): Fragment {
        // An entry whose instance is not a Fragment gets a blank page, which keeps the page count
        // equal to the entry count.
        val fragment = fragmentCreators[position].createInstance() as? Fragment
        return fragment ?: Fragment()
    }
}
