/*
 * Loads, adds and deletes the user's saved cards through the API. It passes results on in two
 * ways: as LiveData that a screen can observe, and directly to the attached view. Every failure
 * goes through fail, which turns it into a message on errors().
 */
package com.quavebex.dominos.ui.main.profile.cards

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.quavebex.dominos.io.Api
import com.quavebex.dominos.io.models.creditCard.XECardsResponse
import com.quavebex.dominos.io.models.profile.AddEveryPayCardRequest
import com.quavebex.dominos.io.models.profile.DeleteEveryPayCardRequest
import com.quavebex.dominos.io.models.profile.EveryPayPaymentMethodsResponse
import com.quavebex.dominos.io.repositories.send
import com.quavebex.dominos.ui.base.BaseViewModel
import errors.ErrorHandler

/** The user's saved cards on the server, and what happens to them, for a ProfileCardsView. */
class ProfileCardsViewModel(private val context: Context, private val api: Api) : BaseViewModel() {
    private val xeCardsData = MutableLiveData<XECardsResponse>()
    private val everyPayData = MutableLiveData<EveryPayPaymentMethodsResponse>()
    private val errorData = MutableLiveData<String>()
    /**
     * This is null while no view is attached, and calls made through it then do nothing.
     */
    private val cardsView get() = view as ProfileCardsView?

    fun sources() = this

    fun errorSource() = this

    fun xeCards(): LiveData<XECardsResponse> = xeCardsData

    fun everyPay(): LiveData<EveryPayPaymentMethodsResponse> = everyPayData

    fun errors(): LiveData<String> = errorData

    /**
     * These observers only forward to the view, so they have no effect while no view is attached.
     */
    fun xeCardsObserver() = Observer<XECardsResponse> { cardsView?.onXeCardsLoaded(it) }

    fun everyPayObserver() = Observer<EveryPayPaymentMethodsResponse> { cardsView?.onEveryPayMethodsLoaded(it) }

    fun errorObserver() = Observer<String> { cardsView?.showError(it) }

    /** XE cards first, then EveryPay's, so that EveryPay's answer is always the last to arrive. */
    fun loadCards() = api.xeCards().send({
        xeCardsData.value = it
        // This is requested only after the XE cards arrive, so if the first call fails, no
        // EveryPay request is made.
        api.paymentMethods().send({ everyPayData.value = it }, ::fail)
    }, ::fail)

    /**
     * On success the view is asked to reload, rather than the card being removed locally, so the
     * list comes from the server's answer.
     */
    fun deleteCard(request: DeleteEveryPayCardRequest) =
        api.deleteCard(request).send({ cardsView?.onCardsReloadRequested() }, ::fail)

    fun addCard(request: AddEveryPayCardRequest) = api.addEveryPayCard(request).send({ cardsView?.onCardAdded() }, ::fail)

    private fun fail(error: Throwable) {
        // Uses the server's visible error text when there is one, or else a fixed string from
        // resources; setting value must happen on the main thread.
        errorData.value = ErrorHandler.getMessage(error, context) ?: context.getString(2132017387)
    }
}
