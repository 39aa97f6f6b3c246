/*
 * Maps the three pager positions to screens and names the positions that other code uses.
 * createFragment checks only the cart and payment positions, so every other position, including 0,
 * gets the product screen.
 */
package pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayout
import com.quavebex.dominos.ui.main.checkout.CheckoutFragment
import com.quavebex.dominos.ui.main.product.ProductFragment
import com.quavebex.dominos.ui.main.profile.cards.ProfileCardsFragment

/** The profile's pages: the product screen, the checkout and the saved cards. */
class ProfilePagerAdapter(activity: FragmentActivity, tabLayout: TabLayout?) : FragmentStateAdapter(activity) {

    /**
     * This must stay in step with the positions the tab functions return: 0, 1 and 2.
     */
    override fun getItemCount() = 3

    override fun createFragment(position: Int): Fragment = when (position) {
        tabCart() -> CheckoutFragment()
        tabPayment() -> ProfileCardsFragment()
        else -> ProductFragment()
    }

    /** Screens the app does not hold have no page: -1. */
    companion object {
        fun offscreenPageLimit() = 1
        fun tabAccount() = -1
        fun tabCart() = 1
        fun tabPayment() = 2
        fun tabAddresses() = -1
        fun tabOrganizedOrders() = -1
        fun tabLocations() = -1
    }
}
