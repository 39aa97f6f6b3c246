/*
 * Shows one product from the loaded menu with its toppings grouped by type, and lets the user add
 * that product, with the chosen toppings, to the shared basket. onViewCreated subscribes to the
 * menu repository and asks it to load. Each menu that arrives goes through show, which stores the
 * menu in the shared MenuController, sets the product's defaults, and rebuilds the list adapter
 * and the add button. Topping quantities live on the menu's own Topping objects, which the list
 * adapters change as the user taps.
 */
package com.quavebex.dominos.ui.main.product

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.basket.Basket
import com.quavebex.dominos.io.models.basket.BasketItem
import com.quavebex.dominos.io.models.menu.Menu
import com.quavebex.dominos.io.models.menu.findDefaultPan
import com.quavebex.dominos.io.models.menu.findSelectedCombined
import com.quavebex.dominos.io.models.menu.getEuroRateForBG
import com.quavebex.dominos.io.repositories.menu.LoadMenuAction
import com.quavebex.dominos.io.repositories.menu.MenuRepo
import controllers.MenuController
import org.koin.android.ext.android.inject
import state.observe
import utils.PriceFormatter

/** The home page: the menu's first product, its toppings by group, and a button that adds it to the basket. */
class ProductFragment : Fragment() {
    private val menuRepo: MenuRepo by inject()
    private val menuController: MenuController by inject()
    private val basket: Basket by inject()
    private lateinit var name: TextView
    private lateinit var price: TextView
    private lateinit var inBasket: TextView
    private lateinit var add: Button
    private lateinit var groups: RecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        name = TextView(context)
        price = TextView(context)
        inBasket = TextView(context)
        add = Button(context).apply { setText(R.string.add_to_basket) }
        groups = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            // Width is MATCH_PARENT (-1) and height is 0 with weight 1, so the list takes whatever
            // height the texts and the button leave.
            layoutParams = LinearLayout.LayoutParams(-1, 0, 1f)
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            listOf(name, price, add, inBasket, groups).forEach(::addView)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Observing with the view's lifecycle means updates stop once the view is destroyed.
        menuRepo.state.observe(viewLifecycleOwner, Observer<Menu> { show(it) })
        menuRepo.execute(
            requireContext(), LoadMenuAction(getString(R.string.store_id), getString(R.string.delivery_method), "asap")
        )
    }

    private fun show(menu: Menu) {
        // This is stored first because ToppingListAdapter reads menuController.menu when it prices
        // a tap.
        menuController.menu = menu
        // A menu without products leaves the screen as it was.
        val product = menu.products?.firstOrNull() ?: return
        val toppings = menu.toppings.orEmpty()
        // The first spec becomes the selected one, and its price is the one shown below.
        product.selectedSpec = product.specs?.firstOrNull()
        // Each topping starts at the product's own quantity for it, or at "0" if the product
        // doesn't list it; a product listing ham at "1" starts ham at 1 and every other topping at
        // 0.
        toppings.forEach { topping ->
            topping.quantityString = product.productToppings?.firstOrNull { it?.id == topping.id }?.quantity ?: "0"
        }
        // This is null when the spec has no default pan or the pan has no selected combination,
        // and the adapter then receives null.
        val combined = product.selectedSpec?.findDefaultPan(menu)?.findSelectedCombined(menu)
        val adapter = ToppingsGroupAdapter(menuController, menu.groups, product, combined, true)
        // groupBy keeps the order in which types first appear: toppings of types A, B, A give the
        // groups [first, third] and [second].
        adapter.items = toppings.groupBy { it.type }.values.toList()
        // Scroll requests from the groups adapter move the list vertically by that many pixels.
        adapter.scrollSubject.subscribe { groups.smoothScrollBy(0, it) }
        groups.adapter = adapter
        name.text = product.name
        price.text = PriceFormatter.format(
            requireContext(), R.string.price, product.selectedSpec?.price ?: "0", getEuroRateForBG(menu), false
        )
        add.setOnClickListener {
            // Only toppings above zero go in, and they go in as copies, so later taps on the
            // shared Topping objects don't change items already in the basket. Each tap adds a new
            // item, even for an identical choice, and a later menu replaces this listener.
            val chosen = toppings.filter { (it.quantityString?.toDouble() ?: 0.0) > 0 }.map { it.copy() }
            basket.items.add(BasketItem(product.id, product.selectedSpec?.id, chosen))
            inBasket.text = getString(R.string.in_basket, basket.items.size)
        }
    }
}
