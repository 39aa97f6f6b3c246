/*
 * Runs the checkout page against OrderingServer and waits until the screen's texts match its
 * answers. Most tests sign in, put medium items with no toppings into the shared Basket and open
 * page 1. The expected strings follow from the server's fixed data.
 */
package com.quavebex.dominos

import com.quavebex.dominos.io.models.basket.Basket
import com.quavebex.dominos.io.models.basket.BasketItem
import com.quavebex.dominos.io.repositories.basket.BasketRepo
import com.quavebex.dominos.io.repositories.invoices.InvoicesRepo
import com.quavebex.dominos.io.repositories.menu.MenuRepo
import com.quavebex.dominos.io.repositories.profile.detail.ProfileDetailRepo
import com.quavebex.dominos.io.repositories.xmoney.XMoneyRepo
import com.quavebex.dominos.ui.main.checkout.CheckoutFragment
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import android.widget.EditText

@RunWith(RobolectricTestRunner::class)
class CheckoutTest : AppRun() {
    private fun openCart(vararg products: String) {
        signIn()
        get<Basket>().items += products.map { BasketItem(it, "medium") }
        launch(1)
        until { "No invoices" in texts() }
    }

    @Test
    fun showsTheBasketAndTheUsersDataOnStart() {
        openCart("margherita")
        // Offers shows Pepperoni because the checkout call returns only those menu products that
        // no basket item names.
        val shown = listOf("Menu: 2 products", "Offers: Pepperoni", "Maria Ivanova, 0888123456", "Cards: ", "Coupons applied")
        until { texts().containsAll(shown) && listOf("Total: 12.00 BGN", "XMoney: 0.00 BGN").all { s -> texts().any { it.startsWith(s) } } }
    }

    @Test
    fun placedOrderShowsAndThenItsInvoice() {
        openCart("margherita", "pepperoni")
        click("Place order")
        // Two medium items at 12.00 each make the first invoice 24.00 BGN. The server numbers it
        // 1, its order count plus one.
        until { "Order 1 placed" in texts() && texts().any { it.startsWith("Invoices: 1: 24.00 BGN") } }
    }

    @Test
    fun emptyBasketOrderShowsTheServersError() {
        openCart()
        click("Place order")
        // OrderingServer answers an empty basket with status 200 and an error body, so the message
        // must come from the body and not from an HTTP failure.
        until { "Your basket is empty" in texts() }
    }

    @Test
    fun consentAndContactDetailsReachTheServer() {
        openCart()
        click("Agree to marketing")
        until { "Consent saved: marketing" in texts() }
        views().filterIsInstance<EditText>().first().setText("Ivan Petrov")
        click("Save contact details")
        until { "Contact details saved" in texts() && "Ivan Petrov, 0888123456" in texts() }
    }

    @Test
    fun addedCardShowsInThePaymentMethods() {
        openCart()
        click("Add card")
        // The form's token starts with the card's last four digits, and the server shows the
        // token's first four characters, hence 1111.
        addCardThroughForm("4111111111111111")
        until { "Card added" in texts() && "Cards: •••• 1111" in texts() }
    }

    @Test
    fun expiredSessionIsRenewedAndTheCallsRunAgain() {
        // Every call carrying session-0 now gets 401, so the data below shows only if the app
        // renews the session and repeats the calls.
        server.expire("session-0")
        openCart("margherita")
        until { listOf("Menu: 2 products", "Coupons applied").all { it in texts() } && texts().any { it.startsWith("Total:") } }
        assertNotEquals("session-0", session.getString("token", null))
    }

    @Test
    fun withoutTokensTheScreenAsksForLogin() {
        launch(1)
        until { "Please sign in" in texts() }
    }

    @Test
    fun stoppedServerShowsNoConnection() {
        server.stop()
        signIn()
        launch(1)
        until { "No connection" in texts() }
    }

    @Test
    fun httpErrorWithoutMessageShowsTheFallback() {
        openCart()
        (page as CheckoutFragment).getViewModel().loadMenu("nowhere", "delivery", "asap")
        // Only store1 has a menu route, so this call gets 404 with an empty body, and no message
        // reaches the screen.
        until { app.getString(2132017387) in texts() }
    }

    @Test
    fun closingTheCheckoutForGoodClearsEveryState() {
        openCart("margherita")
        val repos = listOf(get<MenuRepo>(), get<BasketRepo>(), get<InvoicesRepo>(), get<ProfileDetailRepo>(), get<XMoneyRepo>())
        // Waiting for every repo to load means the nulls asserted after destroy come from
        // teardown, not from calls that never ran.
        until { repos.all { it.state.status.value != null } && get<BasketRepo>().state.data.value != null }
        controller.pause().stop().destroy()
        repos.forEach { assertNull(it.state.status.value) }
        assertNull(get<BasketRepo>().state.data.value)
    }
}
