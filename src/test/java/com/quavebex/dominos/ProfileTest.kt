/*
 * Checks the tabbed main screen after signIn. launch() lands on the product page with three tabs
 * that all have icons, and launch(2) moves the pager to page 2, the saved cards page.
 */
package com.quavebex.dominos

import com.quavebex.dominos.ui.main.profile.cards.ProfileCardsFragment
import com.quavebex.dominos.ui.main.product.ProductFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileTest : AppRun() {
    @Test
    fun startsAtProfileWithTabsAndIcons() {
        signIn()
        launch()
        assertEquals("Profile", "${activity.title}")
        assertEquals(3, tabs.tabCount)
        (0 until 3).forEach { assertNotNull(tabs.getTabAt(it)!!.icon) }
        assertTrue(page is ProductFragment)
    }

    @Test
    fun opensThePageNamedByNavigateTab() {
        signIn()
        launch(2)
        assertEquals(2, pager.currentItem)
        assertTrue(page is ProfileCardsFragment)
    }
}
