/*
 * Binds each row of a list of topping groups to an expandable card with a title, a toggle that
 * swaps the nested topping list for a comma-separated summary, and an optional price label. Each
 * view holder builds one nested ToppingListAdapter and hands it the outer adapter's shared price
 * and selection subjects, so all rows report into the same streams. When a row is bound, it
 * subscribes to the nested adapter's selection and price changes to refresh its summary and price
 * text. Toggling a row emits its top offset on scrollSubject. The starting price is the extra
 * quantity beyond the product's default toppings, times the selected spec's topping price.
 */
package com.quavebex.dominos.ui.main.product

import base.BaseListAdapter
import base.BaseListAdapter.AbstractViewHolder
import controllers.MenuController
import utils.FeatureFlags
import utils.PriceFormatter
import utils.onClick

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.quavebex.dominos.R
import com.quavebex.dominos.databinding.ContentMaterialSelectionBinding
import com.quavebex.dominos.io.models.menu.Combined
import com.quavebex.dominos.io.models.menu.Product
import com.quavebex.dominos.io.models.menu.Topping
import com.quavebex.dominos.io.models.menu.ToppingType
import com.quavebex.dominos.io.models.menu.ToppingsGroup
import com.quavebex.dominos.io.models.menu.findDefaultPan
import com.quavebex.dominos.io.models.menu.findSelectedCombined
import com.quavebex.dominos.io.models.menu.findSelectedSpec
import com.quavebex.dominos.io.models.menu.findToppingDefaultPrice
import com.quavebex.dominos.io.models.menu.getEuroRateForBG

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

import kotlin.math.roundToInt

class ToppingsGroupAdapter(
    val menuController: MenuController,
    val groups: List<ToppingsGroup?>?,
    val product: Product,
    combined: Combined?,
    val showPrice: Boolean
) : BaseListAdapter() {
    /**
     * Given to each nested adapter when it is created, and used as the starting combined in
     * specExtPrice.
     */
    var combined: Combined? = combined
        private set
    val priceSubject: PublishSubject<Double> = PublishSubject.create()
    val selectionSubject: PublishSubject<Topping?> = PublishSubject.create()
    /**
     * Emits the pixel top of a row each time its toggle is clicked.
     */
    val scrollSubject: PublishSubject<Int> = PublishSubject.create()
    override fun createHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder {
        val binding = ContentMaterialSelectionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ToppingsGroupViewHolder(binding)
    }

    inner class ToppingsGroupViewHolder(itemView: ContentMaterialSelectionBinding) :
        AbstractViewHolder(itemView) {
        /**
         * Lazy, so each holder creates one nested adapter on first bind and reuses it on every
         * later bind, keeping the combined value it read at creation.
         */
        private val toppingAdapter: ToppingListAdapter by lazy {
            ToppingListAdapter(
                menuController,
                product,
                combined,
                false
            ).apply {
                setPriceSubject(priceSubject)
                setSelectionSubject(selectionSubject)
            }
        }
        /** The subscriptions of the last bind, cleared when the holder is bound again. */
        private val subscriptions = CompositeDisposable()

        override fun bindItem(item: Any?, position: Int) {
            bind(item as List<Topping?>?, position)
        }


        fun bind(items: List<Topping?>?, position: Int) {
            // sortedBy places toppings with a null name first.
            val sortedItems = if (FeatureFlags.isToppingSortEnabled()) items?.sortedBy { it?.name } else items

            // The group is found by the type of the first topping, so the list should hold
            // toppings of one type. An empty list gives a null type, which matches the first group
            // whose type is also null.
            val groupType = sortedItems?.firstOrNull()?.type
            val group = groups?.firstOrNull { it?.type == groupType }

            with(itemView) {
                with(binding as ContentMaterialSelectionBinding) {
                    title.text = getGroupName(sortedItems, group)
                    // Each click flips which of the list and the summary is visible. The arrow
                    // turns a further 180 degrees each time, so its rotation goes 180, 360, 540
                    // and so on.
                    toggleButton.onClick {
                        if (materialRecycler.visibility == View.VISIBLE) {
                            materialRecycler.visibility = View.GONE
                            selections.visibility = View.VISIBLE
                        } else {
                            materialRecycler.visibility = View.VISIBLE
                            selections.visibility = View.GONE
                        }
                        arrow.rotation = arrow.rotation + 180
                        updateSelections(group)
                        scrollSubject.onNext(itemView.top)
                    }
                    hint.text = getGroupName(sortedItems, group)

                    materialRecycler.apply {
                        with(toppingAdapter) {
                            setGroup(group)
                            sortedItems?.let { setToppings(it) }

                            // Without this, a recycled holder would keep its previous
                            // subscriptions, and their callbacks would still act on the earlier
                            // bind's group.
                            subscriptions.clear()
                            selectionChanges.doOnNext {
                                updateSelections(group)
                            }.subscribe().let(subscriptions::add)

                            priceChanges.doOnNext { price ->
                                val displayPrice = if (price > 0) {
                                    PriceFormatter.format(context, R.string.price, price.toString(), getEuroRateForBG(toppingAdapter.menuController.menu), false).toString()
                                } else {
                                    ""
                                }
                                bindPriceText(displayPrice)
                            }.subscribe().let(subscriptions::add)

                        }

                        adapter = toppingAdapter
                    }

                    updateSelections(group)

                    // Shows a price computed from the current toppings before any price change
                    // arrives.
                    bindPriceText(getPrice())
                }
            }
        }

        private fun ContentMaterialSelectionBinding.bindPriceText(price: String) {
            priceText.visibility = if (showPrice) View.VISIBLE else View.GONE
            priceText.text = price
        }

        private fun ContentMaterialSelectionBinding.updateSelections(group: ToppingsGroup?) {
            val isSelectable = toppingAdapter.isSelectable()
            selections.visibility = if (isSelectable) View.VISIBLE else View.GONE
            if (selections.visibility == View.VISIBLE) {
                selections.text = ""
                // Each entry is the quantity title, a space and the topping name. Quantities are
                // compared as doubles, so "1" matches "1.0". When no quantity matches, the title
                // is empty and the entry begins with a space.
                toppingAdapter.getToppings().forEachIndexed { index, topping ->
                    if (index > 0) selections.append(", ")

                    val quantity = if (FeatureFlags.isNormalQuantityHidden()) {
                        group?.quantities?.firstOrNull { it?.quantity?.toDouble() == topping?.quantityString?.toDouble() }?.let {
                            // With this flag on, the "Normal" title is left out, so only the name
                            // follows the space.
                            if (it.title == "Normal") null else it
                        }?.title ?: ""
                    } else {
                        group?.quantities?.firstOrNull {
                            it?.quantity?.toDouble() == topping?.quantityString?.toDouble()
                        }?.title ?: ""
                    }
                    selections.append("$quantity ${topping?.name}")
                }
            }
            // The hint appears only when the list is not selectable and topping sorting is off.
            hint.visibility = if (!toppingAdapter.isSelectable() && !FeatureFlags.isToppingSortEnabled()) View.VISIBLE else View.GONE
        }

        private fun getGroupName(sortedItems: List<Topping?>?, group: ToppingsGroup?): String {
            // The group name is tried first, through select_x. Next comes the label of the first
            // topping's type, and last an empty string.
            return group?.name?.let { itemView.context.getString(R.string.select_x, it) }
                ?: ToppingType.findGroupType(sortedItems?.takeIf { it.isNotEmpty() }?.get(0)?.type)
                    ?.let { itemView.context.getString(it.label) }
                ?: ""
        }

        // Sums the extra cost of the chosen toppings beyond the product's default quantities.
        private fun getPrice(): String {
            var price = 0.0
            toppingAdapter.getToppings().forEach {
                it?.let {
                    val priceString = it.findToppingDefaultPrice(menuController.menu)
                    // A topping whose default price is 0.0 adds nothing. A null price string goes
                    // on to be priced, and a non-numeric one throws NumberFormatException.
                    if (priceString?.toDouble() == 0.0) return@forEach
                }
                // Toppings that come with the product are charged only for quantity above their
                // default. Any other topping is charged for its whole rounded quantity.
                product.productToppings?.firstOrNull { pt -> pt?.id == it?.id }?.let { pt ->
                    val currentQuantity = it?.quantityString?.toDouble()?.roundToInt() ?: 0
                    val defaultQuantity = pt.quantity?.toDouble()?.roundToInt() ?: 0
                    // A topping at or below its default quantity adds nothing. With a default of
                    // 2, a quantity of 2 is free.
                    if (currentQuantity <= defaultQuantity) return@forEach
                    price += it?.quantityString?.let {
                        // The default quantity is subtracted. With an extra price of 1.5 and a
                        // default of 1, quantity 2 gives 2 * 1.5 - 1.5 = 1.5, and quantity 3 gives 3.0.
                        it.toDouble().roundToInt().toDouble() * specExtPrice() - defaultQuantity * specExtPrice()
                    } ?: 0.0
                } ?: run {
                    // With an extra price of 1.5, an added topping at quantity "1.6" rounds to 2
                    // and adds 3.0.
                    price += it?.quantityString?.let {
                        it.toDouble().roundToInt().toDouble() * specExtPrice()
                    } ?: 0.0
                }
            }

            // Gives empty text when nothing is owed, which matches how priceChanges treats a price
            // of zero.
            if (price <= 0.0) return ""

            return PriceFormatter.format(itemView.context, R.string.price, price.toString(), getEuroRateForBG(menuController.menu), false).toString()
        }

        /**
         * Called once for each charged topping, so the lookup is repeated each time. It starts
         * from the adapter's combined. If the selected spec has a default pan with a selected
         * combined, that combined is used instead. The result is the topping price of the
         * product's selected spec within it, or 0.0 when any step is missing.
         */
        private fun specExtPrice(): Double {
            var restaurantCombined = combined
            product.selectedSpec?.let { spec ->
                val pan = spec.findDefaultPan(menuController.menu)
                pan?.let { p ->
                    p.findSelectedCombined(menuController.menu)?.let { c -> restaurantCombined = c }
                }
            }
            return product.findSelectedSpec(restaurantCombined)?.toppingPrice?.toDouble() ?: 0.0
        }
    }
}
