/*
 * Hosts the profile screen's tabbed pager: a ViewPager2 fed by ProfilePagerAdapter is linked to
 * the TabLayout through TabLayoutMediator, which gives each tab an icon by its position. The
 * starting tab comes from the "navigate_tab" argument and is applied once, after the mediator is
 * attached. From then on, selectedTab follows each page the user selects. All setup runs from
 * onViewCreated, so it repeats whenever the view is recreated.
 */
package com.quavebex.dominos.ui.main.profile.base

import databinding.ProfileBinding
import pager.ProfilePagerAdapter
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.quavebex.dominos.R
import com.quavebex.dominos.ui.base.BaseView
import com.quavebex.dominos.ui.base.fragment.BaseFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

class ProfileFragment : BaseFragment<ProfileBinding, Any, ProfileViewModel>(),
    BaseView {

    private lateinit var viewPagerAdapter: ProfilePagerAdapter
    /**
     * Index of the page to show; starts at 0 and is then overwritten by the page-change callback.
     */
    private var selectedTab = 0

    private val profileViewModel: ProfileViewModel by viewModel()
    override fun getViewModel(): ProfileViewModel = profileViewModel

    private var navigateTab = -1

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?) =
        ProfileBinding.inflate(inflater, container, false)

    private fun setupViews() {}

    private fun setupViewPager() {
        // Bundle.getInt returns 0 for a missing key, so -1 only arises when there are no arguments
        // at all; in both cases the first page is shown.
        navigateTab = arguments?.getInt("navigate_tab") ?: -1
        selectedTab =
            if (navigateTab == -1) 0 else navigateTab

        viewPagerAdapter = ProfilePagerAdapter(requireActivity(), binding?.tabLayout)

        binding?.viewPager?.apply {
            adapter = viewPagerAdapter
            offscreenPageLimit = ProfilePagerAdapter.offscreenPageLimit()
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    selectedTab = position
                }
            })
        }

        // The adapter must be set first, since TabLayoutMediator.attach fails on a ViewPager2
        // without one.
        binding?.tabLayout?.let { tabLayout ->
            binding?.viewPager?.let { viewPager ->
                TabLayoutMediator(tabLayout, viewPager) { tab, position ->
                    val icon = when (position) {
                        // A when takes its first matching branch, so position 0 always gets the
                        // home icon, and any position matching no tab index falls back to it too.
                        0 -> R.drawable.home_icon
                        ProfilePagerAdapter.tabAccount() -> R.drawable.account_icon
                        ProfilePagerAdapter.tabCart() -> R.drawable.cart_icon
                        ProfilePagerAdapter.tabPayment() -> R.drawable.payment_icon
                        ProfilePagerAdapter.tabAddresses() -> R.drawable.my_addresses_icon
                        ProfilePagerAdapter.tabOrganizedOrders() -> R.drawable.organized_orders_icon
                        ProfilePagerAdapter.tabLocations() -> R.drawable.locations_icon
                        else -> R.drawable.home_icon
                    }
                    tab.setIcon(
                        ResourcesCompat.getDrawable(
                            resources, icon, null
                        )
                    )
                }.attach()
            }
        }

        // Passing false jumps straight to the start page instead of animating through the pages in
        // between.
        binding?.viewPager?.setCurrentItem(selectedTab, false)
    }

    override fun setupToolbar() {
        super.setupToolbar()
        setToolbarTitle(R.string.profile_title)
    }

    override fun onViewCreated() {
        super.onViewCreated()
        setupViews()
        setupViewPager()
    }
}
