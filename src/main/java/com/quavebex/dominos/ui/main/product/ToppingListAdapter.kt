/*
 * Lists one topping group's toppings as text rows and moves a topping through the group's
 * quantities on each tap. The owner sets the group, the toppings and, optionally, parent subjects
 * before binding. Every tap then updates the topping and redraws its row. It also pushes the
 * topping and the recomputed extra price, first to this adapter's own subjects and then to the
 * parent's.
 */
package com.quavebex.dominos.ui.main.product

import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import base.BaseListAdapter
import com.quavebex.dominos.io.models.menu.Combined
import com.quavebex.dominos.io.models.menu.Product
import com.quavebex.dominos.io.models.menu.Topping
import com.quavebex.dominos.io.models.menu.ToppingsGroup
import com.quavebex.dominos.io.models.menu.extraPrice
import com.quavebex.dominos.io.models.menu.findSelectedSpec
import controllers.MenuController
import io.reactivex.subjects.PublishSubject

/**
 * One group's toppings. A tap moves a topping to the group's next quantity and reports the choice and the
 * group's extra price, here and on the subjects that were set.
 */
class ToppingListAdapter(
    val menuController: MenuController,
    private val product: Product,
    private val combined: Combined?,
    private val showPrice: Boolean
) : BaseListAdapter() {
    val selectionChanges: PublishSubject<Topping?> = PublishSubject.create()
    val priceChanges: PublishSubject<Double> = PublishSubject.create()
    /**
     * This is optional; when it is never set, taps reach only selectionChanges and priceChanges.
     */
    private var parentPrices: PublishSubject<Double>? = null
    private var parentSelections: PublishSubject<Topping?>? = null
    private var toppingsGroup: ToppingsGroup? = null

    fun setPriceSubject(subject: PublishSubject<Double>) {
        parentPrices = subject
    }

    fun setSelectionSubject(subject: PublishSubject<Topping?>) {
        parentSelections = subject
    }

    fun setGroup(group: ToppingsGroup?) {
        toppingsGroup = group
    }

    fun setToppings(toppings: List<Topping?>) {
        items = toppings
    }

    /** The chosen toppings: those with a quantity above zero. */
    fun getToppings() = items.filterIsInstance<Topping>().filter { (it.quantityString?.toDouble() ?: 0.0) > 0 }

    /**
     * True once any topping in this group is above zero.
     */
    fun isSelectable() = getToppings().isNotEmpty()

    override fun createHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder {
        val row = TextView(parent.context).apply { setPadding(32, 16, 32, 16) }
        // The row itself serves as the binding's root view.
        return object : AbstractViewHolder(ViewBinding { row }) {
            override fun bindItem(item: Any?, position: Int) {
                val topping = item as Topping
                // The label is the group's quantity whose number equals the topping's; they are
                // compared as numbers, so "1" and "1.0" match.
                val title = toppingsGroup?.quantities
                    ?.firstOrNull { it?.quantity?.toDouble() == topping.quantityString?.toDouble() }?.title
                // The selected spec's topping price, shown only when showPrice is true.
                val unit = product.findSelectedSpec(combined)?.toppingPrice?.takeIf { showPrice }
                // Nulls are skipped: "Ham", "Extra" and "1.20" give "Ham  Extra  1.20", and a
                // topping with no matching quantity shows only its name and price.
                row.text = listOfNotNull(topping.name, title, unit).joinToString("  ")
                row.setOnClickListener {
                    next(topping)
                    // Rebinds the row so its label shows the new quantity.
                    notifyItemChanged(position)
                }
            }
        }
    }

    private fun next(topping: Topping) {
        // Without a group, or without its quantities, a tap does nothing.
        val quantities = toppingsGroup?.quantities?.mapNotNull { it?.quantity } ?: return
        // A quantity not found in the group gives -1, so the next line lands on the first
        // quantity.
        val index = quantities.indexOfFirst { it.toDouble() == topping.quantityString?.toDouble() }
        // Steps forward and wraps around: with quantities "0", "1", "2", a topping at "1" goes to
        // "2", and one at "2" goes back to "0".
        topping.quantityString = quantities[(index + 1) % quantities.size]
        selectionChanges.onNext(topping)
        parentSelections?.onNext(topping)
        // The price uses only this group's chosen toppings, counted after the quantity has
        // changed, together with the menu that ProductFragment stored.
        val price = product.extraPrice(getToppings(), combined, menuController.menu)
        priceChanges.onNext(price)
        parentPrices?.onNext(price)
    }
}
