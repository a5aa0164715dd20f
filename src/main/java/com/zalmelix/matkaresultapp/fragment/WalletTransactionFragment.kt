/*
 * Hosts three wallet history pages, ALL, IN and OUT, in a ViewPager with tabs. The pager adapter
 * builds a WalletHistoryFragment for each position through newInstance, passing the matching type.
 * setupWithViewPager links the tabs to the pager and names them from getPageTitle.
 */
package com.zalmelix.matkaresultapp.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.zalmelix.matkaresultapp.R

class WalletTransactionFragment : Fragment() {

    lateinit var viewPager: ViewPager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_wallet_transaction, container, false)

        val tabLayout: TabLayout = view.findViewById(R.id.tabs)
        viewPager = view.findViewById(R.id.pager)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
        // The child manager makes the pages belong to this fragment rather than to the activity.
        viewPager.adapter = WalletPagerAdapter(childFragmentManager)
        tabLayout.setupWithViewPager(viewPager)

        return view
    }

    class WalletPagerAdapter(fm: FragmentManager?) : FragmentStatePagerAdapter(fm!!) {

        override fun getItem(position: Int): Fragment {
            // The else branch is only reachable if getCount grows past 3.
            return when (position) {
                0 -> WalletHistoryFragment.newInstance("ALL")
                1 -> WalletHistoryFragment.newInstance("IN")
                2 -> WalletHistoryFragment.newInstance("OUT")
                else -> HomeFragment()
            }
        }

        override fun getCount(): Int {
            // Must stay in step with the positions handled in getItem and getPageTitle.
            return 3
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // Titles repeat the type strings passed to each page.
            when (position) {
                0 -> {
                    return "ALL"
                }
                1 -> {
                    return "IN"
                }
                2 -> {
                    return "OUT"
                }
            }
            return null
        }
    }
}
