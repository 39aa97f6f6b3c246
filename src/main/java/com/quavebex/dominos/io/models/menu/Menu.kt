/*
 * Models a store's menu, linked by ids: a spec names its default pan, a combined entry joins a
 * spec to a pan, and toppings carry prices. The lookup functions follow those ids, and extraPrice
 * uses them to find the topping unit price and charge each chosen topping. Prices and quantities
 * are strings parsed where used, so a non-numeric one throws NumberFormatException.
 */
package com.quavebex.dominos.io.models.menu

import androidx.annotation.StringRes
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.BaseResponse
import kotlin.math.roundToInt

class Menu(
    val products: List<Product>? = null,
    val toppings: List<Topping>? = null,
    val groups: List<ToppingsGroup?>? = null,
    val pans: List<Pan>? = null,
    val combined: List<Combined>? = null,
    val euroRate: Double? = null
) : BaseResponse()

/** A size of a product, with its price and the price of one topping unit. */
class Spec(val id: String? = null, val price: String? = null, val toppingPrice: String? = null, val defaultPan: String? = null)

class Pan(val id: String? = null)

/** A spec baked on a pan. */
class Combined(val id: String? = null, val spec: String? = null, val pan: String? = null)

class ProductTopping(val id: String? = null, val quantity: String? = null)

class Product(
    val id: String? = null,
    val name: String? = null,
    val specs: List<Spec>? = null,
    val productToppings: List<ProductTopping?>? = null
) {
    var selectedSpec: Spec? = null
}

data class Topping(
    val id: String? = null,
    val name: String? = null,
    val type: String? = null,
    val price: String? = null,
    var quantityString: String? = null
)

class Quantity(val quantity: String? = null, val title: String? = null)

class ToppingsGroup(val type: String? = null, val name: String? = null, val quantities: List<Quantity?>? = null)

enum class ToppingType(val type: String, @StringRes val label: Int) {
    CHEESE("cheese", R.string.cheese), MEAT("meat", R.string.meat), VEGETABLES("vegetables", R.string.vegetables);

    companion object {
        /**
         * Matches a group's type string against each entry's type; unknown or null types give
         * null.
         */
        fun findGroupType(type: String?) = values().firstOrNull { it.type == type }
    }
}

/**
 * These lookups return the first match by id, or null when nothing matches or the menu or list is
 * absent.
 */
fun Spec.findDefaultPan(menu: Menu?) = menu?.pans?.firstOrNull { it.id == defaultPan }

fun Pan.findSelectedCombined(menu: Menu?) = menu?.combined?.firstOrNull { it.pan == id }

fun Product.findSelectedSpec(combined: Combined?) = specs?.firstOrNull { it.id == combined?.spec }

fun Topping.findToppingDefaultPrice(menu: Menu?) = menu?.toppings?.firstOrNull { it.id == id }?.price

/** Bulgarian menus give the euro rate of their prices. */
fun getEuroRateForBG(menu: Menu?) = menu?.euroRate

/**
 * What the toppings add to the product's price, by the rules of the product screen: zero-priced toppings are
 * free, the product's own quantity is not charged, every unit above it is, and toppings the product
 * lacks are charged for every unit.
 */
fun Product.extraPrice(toppings: List<Topping?>, combined: Combined?, menu: Menu?): Double {
    // Without a matching spec or topping price the unit is 0.0, so every topping then costs
    // nothing.
    val unit = findSelectedSpec(combined)?.toppingPrice?.toDouble() ?: 0.0
    return toppings.filterNotNull().sumOf { topping ->
        val quantity = topping.quantityString?.toDouble()?.roundToInt() ?: 0
        val own = productToppings?.firstOrNull { it?.id == topping.id }
        // Both quantities are rounded, so "1.5" counts as 2 and a missing quantity as 0.
        val owned = own?.quantity?.toDouble()?.roundToInt() ?: 0
        when {
            // Checked first, so a topping whose menu price is zero stays free even above the
            // product's own quantity. Example with unit 0.5: the product owns 1 unit and 3 are
            // chosen, so 2 × 0.5 = 1.0. A topping the product lacks, chosen at quantity 2, costs
            // 1.0. Choosing 1 or fewer of an owned topping costs 0.
            topping.findToppingDefaultPrice(menu)?.toDouble() == 0.0 -> 0.0
            own == null -> quantity * unit
            quantity <= owned -> 0.0
            else -> (quantity - owned) * unit
        }
    }
}
