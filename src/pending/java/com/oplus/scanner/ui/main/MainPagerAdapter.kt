package com.oplus.scanner.ui.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import com.oplus.scanner.common.core.mainpage.MainPageListener
import e7.InjectEntry

class MainPagerAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val fragmentCreators: List<InjectEntry<MainPageListener>>
) : e0.a_2(fragmentManager, lifecycle) {
    override fun getItemCount(): Int {
        return fragmentCreators.size
    }

    override fun h(position: Int): Fragment {
        val fragment = fragmentCreators[position].create() as? Fragment
        return fragment ?: Fragment()
    }
}
