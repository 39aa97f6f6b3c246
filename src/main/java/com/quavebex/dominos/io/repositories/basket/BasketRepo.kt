/*
 * Actions for the basket endpoints and the repository that picks the call for each.
 */
package com.quavebex.dominos.io.repositories.basket

import com.quavebex.dominos.io.Api
import com.quavebex.dominos.io.models.basket.Basket
import com.quavebex.dominos.io.repositories.Repository

class BasketSubmitAction(val basket: Basket, val saveCard: Boolean, val confirmed: Boolean)

class BasketValidateAction(val basket: Basket)

class BasketCheckoutAction(val basket: Basket)

class BasketOrderAction

/** Submitting places the order, validating prices the basket, checking out asks for offers. */
class BasketRepo(api: Api) : Repository(api) {
    /**
     * Dispatch is by type; any action not matched above must be a BasketCheckoutAction, or the
     * cast throws ClassCastException.
     */
    override fun call(action: Any) = when (action) {
        is BasketSubmitAction -> api.order(action.basket)
        is BasketValidateAction -> api.validate(action.basket)
        else -> api.checkout((action as BasketCheckoutAction).basket)
    }
}
