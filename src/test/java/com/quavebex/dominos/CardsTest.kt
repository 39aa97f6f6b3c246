/*
 * Robolectric tests of the saved-cards page at pager position 2. Each test seeds cards on the
 * server through Api before launching. It then drives the page and checks both the page's texts
 * and the server's card count.
 */
package com.quavebex.dominos

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.quavebex.dominos.io.Api
import com.quavebex.dominos.io.models.profile.AddEveryPayCardRequest
import com.quavebex.dominos.io.models.profile.DeleteEveryPayCardRequest
import com.quavebex.dominos.ui.main.dialog.GenericBottomDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CardsTest : AppRun() {
    private fun openCards(vararg tokens: String) {
        signIn()
        tokens.forEach { get<Api>().addEveryPayCard(AddEveryPayCardRequest(it)).execute() }
        launch(2)
        // With no seeded cards the page must show its empty text; otherwise it must show a masked
        // card line starting with "••••".
        until { if (tokens.isEmpty()) "No saved cards" in texts() else texts().any { it.startsWith("••••") } }
    }

    private fun dialogClick(label: String) {
        click("Delete")
        // The confirmation sheet is found by its tag among the page's child fragments and tapped
        // inside its own view, not the page's.
        click(label, (page.childFragmentManager.findFragmentByTag(GenericBottomDialog.tag()) as GenericBottomDialog).requireView())
    }

    /**
     * Asks the server directly, so the count does not depend on what the page shows.
     */
    private val cardsOnServer get() = get<Api>().paymentMethods().execute().body()!!.cards!!.size

    @Test
    fun emptyStateThenACardAddedThroughTheForm() {
        openCards()
        click("Add card")
        // The page should then show the typed number's last four digits and no longer show its
        // empty text.
        addCardThroughForm("4242424242424242")
        until { texts().any { it.startsWith("•••• 4242") } && "No saved cards" !in texts() }
    }

    @Test
    fun deleteAsksFirstCancelKeepsTheCardDeleteRemovesIt() {
        openCards("1234-a")
        // Cancel must leave the card on the server; Delete then removes it, and the page becomes
        // empty.
        dialogClick("Cancel")
        assertEquals(1, cardsOnServer)
        dialogClick("Delete")
        until { "No saved cards" in texts() }
        assertEquals(0, cardsOnServer)
    }

    @Test
    fun pullToRefreshReloads() {
        openCards()
        get<Api>().addEveryPayCard(AddEveryPayCardRequest("9876-b")).execute()
        val swipe = page.requireView() as SwipeRefreshLayout
        // No swipe gesture is simulated: the private listener is read by reflection and called
        // directly, which needs the page root to be the SwipeRefreshLayout. The card was added
        // after the first load, so only a reload can show it.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        until { texts().any { it.startsWith("•••• 9876") } }
    }

    @Test
    fun serverErrorShowsItsMessage() {
        openCards("1234-a")
        // Removing the card without the page knowing makes the page's own delete fail, so the
        // server's error text should reach a toast.
        get<Api>().deleteCard(DeleteEveryPayCardRequest("1234-a", "card")).execute()
        dialogClick("Delete")
        until { ShadowToast.getTextOfLatestToast() == "No such card" }
    }
}
