/*
 * Card actions sharing one EveryPay repository, so its state.data holds the last answer to any of
 * them.
 */
package com.quavebex.dominos.io.repositories.profile.card

import com.quavebex.dominos.io.Api
import com.quavebex.dominos.io.models.profile.AddEveryPayCardRequest
import com.quavebex.dominos.io.repositories.Repository

class LoadPaymentCardsAction

class AddEveryPayCardAction(val request: AddEveryPayCardRequest)

/** Asks EveryPay for a link where a card is entered. */
class AddCardAction

/** Asks EveryPay for a PayPal link instead. */
class AddCardFeatureAction

class EveryPayCardsRepo(api: Api) : Repository(api) {
    /**
     * Any action that does not add a card or ask for a link, LoadPaymentCardsAction included,
     * loads the saved cards.
     */
    override fun call(action: Any) = when (action) {
        is AddEveryPayCardAction -> api.addEveryPayCard(action.request)
        is AddCardAction -> api.cardLink()
        is AddCardFeatureAction -> api.payPalLink()
        else -> api.paymentMethods()
    }
}
