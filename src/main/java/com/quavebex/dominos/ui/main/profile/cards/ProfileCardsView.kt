/*
 * Callbacks the cards screen implements: only onXeCardsLoaded is required, and every other method
 * defaults to doing nothing.
 */
package com.quavebex.dominos.ui.main.profile.cards

import com.quavebex.dominos.io.models.creditCard.XECardsResponse
import com.quavebex.dominos.io.models.profile.EveryPayPaymentMethodsResponse
import com.quavebex.dominos.ui.base.BaseView

interface ProfileCardsView: BaseView {

    fun onXeCardsLoaded(response: XECardsResponse)

    fun onEveryPayMethodsLoaded(response: EveryPayPaymentMethodsResponse) {}

    fun showError(error: String) {}

    fun onCardsReloadRequested() {}

    fun onCardAdded() {}

}
