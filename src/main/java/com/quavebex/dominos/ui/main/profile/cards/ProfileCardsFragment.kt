/*
 * Lists the user's saved payment cards and lets them delete or add one. The view model's card
 * sources report through onXeCardsLoaded and onEveryPayMethodsLoaded, which switch between the
 * list and the empty state; EveryPay cards are converted to CreditCard first. Deletions go through
 * a bottom dialog to cardsViewModel.deleteCard. Adding starts with addCardViewModel and ends in
 * onActivityResult, where a returned token goes to cardsViewModel.addCard. Cards are reloaded on
 * resume, on pull-to-refresh, and after the reload and card-added callbacks.
 */
package com.quavebex.dominos.ui.main.profile.cards

import databinding.ProfileCardsBinding
import utils.FeatureFlags
import utils.setThrottledClick
import addcard.AddCardViewModel
import adapters.CardsAdapter
import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.Lifecycle
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.creditCard.CreditCard
import com.quavebex.dominos.io.models.creditCard.XECardsResponse
import com.quavebex.dominos.io.models.profile.AddEveryPayCardRequest
import com.quavebex.dominos.io.models.profile.DeleteEveryPayCardRequest
import com.quavebex.dominos.io.models.profile.EveryPayCard
import com.quavebex.dominos.io.models.profile.EveryPayPaymentMethodsResponse
import com.quavebex.dominos.ui.base.fragment.BaseFragment
import com.quavebex.dominos.ui.main.dialog.GenericBottomDialog
import com.quavebex.dominos.ui.main.payment.everyPay.EveryPayResponse
import io.reactivex.disposables.CompositeDisposable
import android.view.LayoutInflater
import android.view.ViewGroup
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class ProfileCardsFragment : BaseFragment<ProfileCardsBinding, ProfileCardsView, ProfileCardsViewModel>(),
    ProfileCardsView {

    private val cardsViewModel: ProfileCardsViewModel by viewModel()
    private val addCardViewModel: AddCardViewModel by inject()
    private val cardsAdapter: CardsAdapter by lazy { createCardsAdapter() }
    /**
     * One request object is reused; each successful EveryPay result overwrites only its token
     * before it is sent.
     */
    private val everyPayRequest = AddEveryPayCardRequest()
    /** The adapter's subscriptions for the current view; the adapter outlives it. */
    private val adapterSubscriptions = CompositeDisposable()


    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?) =
        ProfileCardsBinding.inflate(inflater, container, false)

    override fun getViewModel(): ProfileCardsViewModel = cardsViewModel

    private fun reloadCards() {
        cardsViewModel.loadCards()
    }

    /**
     * Observers are bound to viewLifecycleOwner, so they are removed when the view is destroyed,
     * and registering again in the next onViewCreated does not stack them.
     */
    private fun observeViewModel() {
        with(cardsViewModel) {
            val cardSources = sources()
            cardSources.xeCards().observe(viewLifecycleOwner, xeCardsObserver())
            cardSources.everyPay().observe(viewLifecycleOwner, everyPayObserver())
            errorSource().errors().observe(viewLifecycleOwner, errorObserver())
        }
    }

    private fun createCardsAdapter() =
        CardsAdapter()

    private fun setupRecyclerView() {
        binding?.cardsRecycler?.adapter = cardsAdapter
        // Clearing disposes the previous view's subscriptions but keeps the container usable;
        // without it, each view recreation would add another subscriber, and one delete tap would
        // open several dialogs.
        adapterSubscriptions.clear()
        cardsAdapter.apply {
            selectClicks()
                .doOnNext(::ignoreCardSelection)
                .subscribe().let(adapterSubscriptions::add)

            deleteRequests()
                .doOnNext(::onCardDeleteRequested)
                .subscribe().let(adapterSubscriptions::add)
        }
    }

    private fun ignoreCardSelection(card: CreditCard) {
    }

    private fun onCardDeleteRequested(card: CreditCard) {
        showDeleteCardDialog(card)
    }

    private fun showDeleteCardDialog(card: CreditCard) {
        GenericBottomDialog.create(
            title = resources.getString(R.string.delete_card_prompt),
            message = resources.getString(R.string.delete_card_message),
            buttonCancelText = resources.getString(R.string.cancel),
            buttonDeleteText = resources.getString(R.string.delete),
        ).apply {
            // Confirm clicks lead only to a no-op; the delete request is sent from the
            // dismissClicks stream, built from the card's token and type.
            confirmClicks()
                .doOnNext(::ignoreCancel)
                .subscribe()
            dismissClicks()
                .doOnNext {
                    cardsViewModel.deleteCard(
                        DeleteEveryPayCardRequest(
                            card.token, card.type
                        )
                    )
                }
                .subscribe()
        }.show(childFragmentManager, GenericBottomDialog.tag())
    }

    private fun ignoreCancel(isCancel: Boolean) {
    }

    private fun showCards(cards: List<CreditCard?>) {
        // An empty list leaves the adapter's current contents untouched.
        if (cards.isNotEmpty()) {
            cardsAdapter.submitCards(cards)
        }
    }

    private fun setupAddButton() {
        binding?.addCardButton?.visibility =
            if (FeatureFlags.hideAddCard()) View.GONE else View.VISIBLE

        binding?.addCardButton?.setThrottledClick {
            addCardViewModel.launchCardAdd(this)
        }

    }

    private fun showCardList() {
        binding?.apply {
            cardsContainer.visibility = View.VISIBLE
            emptyState.visibility = View.GONE
        }
    }

    private fun showEmptyState() {
        binding?.apply {
            emptyState.visibility = View.VISIBLE
            cardsContainer.visibility = View.GONE
        }
    }

    override fun onXeCardsLoaded(response: XECardsResponse) {
        // A null or empty list shows the empty state; otherwise the list is shown and filled with
        // those same cards.
        response.xeCards.let { cards ->
            if (cards != null && cards.isNotEmpty()) {
                showCardList()
                showCards(response.xeCards)
            } else {
                showEmptyState()
            }
        }
    }

    override fun onEveryPayMethodsLoaded(response: EveryPayPaymentMethodsResponse) {
        super.onEveryPayMethodsLoaded(response)
        response.cards.let { cards ->
            if (cards != null && cards.isNotEmpty()) {
                showCardList()
                // Each card gets the provider "EVERYPAY" and null entries stay null, so [card,
                // null] becomes [CreditCard(…, "EVERYPAY"), null].
                showCards(cards.mapEveryPayCards("EVERYPAY"))
            } else {
                showEmptyState()
            }
        }
    }

    override fun showError(error: String) {
        super.showError(error)
        errorHandler?.show(error)
    }

    /**
     * Observers are registered before the recycler and button are set up, and pull-to-refresh is
     * enabled last.
     */
    override fun onViewCreated() {
        super.onViewCreated()
        observeViewModel()
        setupRecyclerView()
        setupAddButton()
        enableRefresh()
    }

    /**
     * The arguments are positional, so their order must match the CreditCard constructor's
     * parameters.
     */
    fun EveryPayCard.toCreditCard(provider: String): CreditCard =
        CreditCard(
            type, token, lastDigit, expirationMonth, expirationYear, provider,
            name, cardTypeCode, icon, isSelected, isPreSelected
        )

    fun List<EveryPayCard?>.mapEveryPayCards(provider: String): List<CreditCard?> =
        map { it?.toCreditCard(provider) }

    override fun onRefresh() {
        reloadCards()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, including the first one, in addition to the other reload
        // triggers.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            reloadCards()
        }
    }

    override fun onCardsReloadRequested() {
        super.onCardsReloadRequested()
        // Stops the refresh indicator before asking for fresh cards.
        stopRefreshing()
        reloadCards()
    }

    override fun onCardAdded() {
        // Refetches so the new card shows up in the list.
        super.onCardAdded()
        reloadCards()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results other than RESULT_OK, and any other request codes, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                23 -> {
                    reloadCards()
                }
                // EveryPay result carrying the token of the newly entered card
                25 -> {
                    // A missing extra, a failed response or a null token sends nothing.
                    data?.getParcelableExtra<EveryPayResponse>("everypay_response")?.let {
                        if (it.isSuccessful() && it.token() != null) {
                            everyPayRequest.token = it.token()
                            cardsViewModel.addCard(everyPayRequest)
                        }
                    }
                }
            }
        }
    }
}
