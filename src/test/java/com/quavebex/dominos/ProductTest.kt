/*
 * Checks the product page's topping groups against OrderingServer's menu. Prices show in BGN with
 * a euro amount at rate 0.5113, and a group charges only for units beyond what the product already
 * has. Quantities change either by tapping, through choosePepperoni, or by writing the menu's
 * toppings directly and rebinding the adapter.
 */
package com.quavebex.dominos

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavebex.dominos.io.models.basket.Basket
import com.quavebex.dominos.io.models.menu.ProductTopping
import com.quavebex.dominos.ui.main.product.ToppingsGroupAdapter
import controllers.MenuController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class ProductTest : AppRun() {
    private val groups get() = views().filterIsInstance<RecyclerView>().first()
    private val rows get() = (0 until groups.childCount).map { groups.getChildAt(it) }
    private fun View.text(id: Int) = "${findViewById<TextView>(id).text}"

    private fun openProduct() {
        signIn()
        launch()
        until { "Margherita" in texts() && rows.size == 3 }
    }

    /** Opens the meat group and taps its first topping, Pepperoni, which the product lacks. */
    private fun choosePepperoni(taps: Int) {
        rows[1].findViewById<View>(R.id.toggleButton).performClick()
        idle()
        val toppings = rows[1].findViewById<RecyclerView>(R.id.materialRecycler)
        repeat(taps) { toppings.getChildAt(0).performClick(); idle() }
    }

    @Test
    fun showsTheProductWithOneRowPerToppingGroup() {
        openProduct()
        assertTrue("12.00 BGN (6.14 €)" in texts())
        assertEquals(listOf("Select Cheese", "Select Meat", "Vegetables"), rows.map { it.text(R.id.title) })
        assertEquals("Normal Mozzarella", rows[0].text(R.id.selections))
        // Only the cheese group starts with a choice, the product's Normal Mozzarella, so only its
        // hint is hidden.
        assertEquals(listOf(false, true, true), rows.map { it.findViewById<View>(R.id.hint).isShown })
    }

    @Test
    fun choosingToppingsShowsTheGroupsExtraPriceAndChoices() {
        openProduct()
        choosePepperoni(2)
        assertTrue(rows[1].findViewById<View>(R.id.materialRecycler).isShown)
        assertEquals(180f, rows[1].findViewById<View>(R.id.arrow).rotation)
        // Two pepperoni units that the product lacks cost 1.50 each, 3.00 BGN, and 3.00 × 0.5113
        // gives 1.53 €.
        assertEquals("3.00 BGN (1.53 €)", rows[1].text(R.id.priceText))
        assertEquals("Extra Pepperoni", rows[1].text(R.id.selections))
        assertTrue(!rows[1].findViewById<View>(R.id.hint).isShown)
    }

    @Test
    fun addPutsTheProductWithItsToppingsInTheBasketThatTheCartPrices() {
        openProduct()
        choosePepperoni(2)
        click("Add to basket")
        assertEquals(listOf("mozzarella" to "1", "pepperoni" to "2"), get<Basket>().items.single().toppings.map { it!!.id to it.quantityString })
        pager.currentItem = 1
        // 15.00 is the 12.00 medium price plus 3.00 for the two pepperoni; the single mozzarella
        // is the product's own.
        until { texts().any { it.startsWith("Total: 15.00 BGN") } }
    }

    @Test
    fun groupPriceChargesOnlyWhatTheProductDoesNotGive() {
        openProduct()
        val toppings = get<MenuController>().menu!!.toppings!!.associateBy { it.id }
        val product = (groups.adapter as ToppingsGroupAdapter).product
        fun priceWith(vararg quantities: Pair<String, String>, row: Int): String {
            quantities.forEach { (id, quantity) -> toppings[id]!!.quantityString = quantity }
            groups.adapter!!.notifyDataSetChanged()
            idle()
            return rows[row].text(R.id.priceText)
        }
        // Quantities set here stay on the menu's toppings for later calls. Mozzarella at 1 is just
        // what the product gives, so no price shows.
        assertEquals("", priceWith("mozzarella" to "1", row = 0))
        assertEquals("1.50 BGN (0.77 €)", priceWith("mozzarella" to "2", row = 0))
        // Mozzarella is still 2, so one extra unit plus two cheddar make 3 units × 1.50 = 4.50
        // BGN.
        assertEquals("4.50 BGN (2.30 €)", priceWith("cheddar" to "2", row = 0))
        // Oregano costs 0.00, so even two units show no price.
        assertEquals("", priceWith("oregano" to "2", row = 2))
        (product.productToppings as MutableList<ProductTopping?>)[0] = ProductTopping("mozzarella", "2")
        // With the product now giving two mozzarella, three leave one extra at 1.50, and cheddar
        // at 0 adds nothing.
        assertEquals("1.50 BGN (0.77 €)", priceWith("cheddar" to "0", "mozzarella" to "3", row = 0))
    }
}
