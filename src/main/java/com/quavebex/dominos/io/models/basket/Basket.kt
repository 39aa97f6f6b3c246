/*
 * Request and answer types for the basket endpoints: the basket sent as a list of items, and the
 * price, order, up-sell and invoice answers.
 */
package com.quavebex.dominos.io.models.basket

import com.quavebex.dominos.io.models.BaseResponse
import com.quavebex.dominos.io.models.menu.Product
import com.quavebex.dominos.io.models.menu.Topping

/**
 * Names its product and spec by string and carries its chosen toppings.
 */
class BasketItem(val product: String? = null, val spec: String? = null, val toppings: List<Topping?> = emptyList())

/** The current basket: the product screen fills it, the checkout sends it. */
class Basket(val items: MutableList<BasketItem> = mutableListOf())

open class BasketResponse : BaseResponse()

class CalculatedResponse(val total: Double? = null) : BasketResponse()

class CreatedOrder(val orderId: String? = null, val mustCall: Boolean = false) : BasketResponse()

class UpSellCheckOutResponse(val products: List<Product>? = null) : BasketResponse()

class Invoice(val orderId: String? = null, val total: Double? = null)

class InvoiceResponse(val invoices: List<Invoice>? = null) : BaseResponse()
