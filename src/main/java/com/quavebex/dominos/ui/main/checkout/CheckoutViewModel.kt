/*
 * Drives a checkout screen by sending actions to repositories and turning what comes back into
 * calls on a CheckoutView. Public methods such as submitBasket, loadMenu or addCard each pass one
 * action and the context to a repository's execute. The Observer fields are where results are
 * received: the Resource observers report loading and failure, and the typed observers deliver
 * responses. Every handler looks up the current view, casts it to CheckoutView and skips the call
 * when it is null. Failed actions are checked in a fixed order (auth error with a retry through
 * requestAuth, then connection error, then a generic message), and onCleared clears each
 * repository state used here.
 */
package com.quavebex.dominos.ui.main.checkout

import config.FeatureFlags
import android.content.Context
import androidx.lifecycle.Observer
import com.quavebex.dominos.io.models.auth.AuthResponse
import com.quavebex.dominos.io.models.auth.AutoSignInResponse
import com.quavebex.dominos.io.models.auth.ConsentResponse
import com.quavebex.dominos.io.models.basket.Basket
import com.quavebex.dominos.io.models.basket.BasketResponse
import com.quavebex.dominos.io.models.basket.CalculatedResponse
import com.quavebex.dominos.io.models.basket.CreatedOrder
import com.quavebex.dominos.io.models.basket.InvoiceResponse
import com.quavebex.dominos.io.models.basket.UpSellCheckOutResponse
import com.quavebex.dominos.io.models.everyPay.EveryPayPayPalResponse
import com.quavebex.dominos.io.models.menu.Menu
import com.quavebex.dominos.io.models.profile.AddEveryPayCardRequest
import com.quavebex.dominos.io.models.profile.EveryPayPaymentMethodsResponse
import com.quavebex.dominos.io.models.profile.ProfileAddCardResponse
import com.quavebex.dominos.io.models.profile.ProfileCouponResponse
import com.quavebex.dominos.io.models.profile.ProfileDetailResponse
import com.quavebex.dominos.io.models.profile.ProfileDetailUpdateRequest
import com.quavebex.dominos.io.models.profile.ProfileDetailUpdateResponse
import com.quavebex.dominos.io.models.profile.ProfileResponse
import com.quavebex.dominos.io.models.xmoney.XMoneyResponse
import com.quavebex.dominos.io.repositories.adyen.cards.AdyenCardsRepo
import com.quavebex.dominos.io.repositories.basket.BasketCheckoutAction
import com.quavebex.dominos.io.repositories.basket.BasketOrderAction
import com.quavebex.dominos.io.repositories.basket.BasketRepo
import com.quavebex.dominos.io.repositories.basket.BasketSubmitAction
import com.quavebex.dominos.io.repositories.basket.BasketValidateAction
import com.quavebex.dominos.io.repositories.dsk.DskRepo
import com.quavebex.dominos.io.repositories.invoices.InvoicesRepo
import com.quavebex.dominos.io.repositories.invoices.LoadInvoicesAction
import com.quavebex.dominos.io.repositories.jcc.JccRepo
import com.quavebex.dominos.io.repositories.libra.LibraRepo
import com.quavebex.dominos.io.repositories.main.AuthAction
import com.quavebex.dominos.io.repositories.main.AuthRepo
import com.quavebex.dominos.io.repositories.menu.LoadMenuAction
import com.quavebex.dominos.io.repositories.menu.MenuRepo
import com.quavebex.dominos.io.repositories.mypos.MyPosRepo
import com.quavebex.dominos.io.repositories.profile.card.AddCardAction
import com.quavebex.dominos.io.repositories.profile.card.AddCardFeatureAction
import com.quavebex.dominos.io.repositories.profile.card.AddEveryPayCardAction
import com.quavebex.dominos.io.repositories.profile.card.EveryPayCardsRepo
import com.quavebex.dominos.io.repositories.profile.card.LoadPaymentCardsAction
import com.quavebex.dominos.io.repositories.profile.consent.ConsentAction
import com.quavebex.dominos.io.repositories.profile.consent.ProfileConsentRepo
import com.quavebex.dominos.io.repositories.profile.coupon.CouponRepo
import com.quavebex.dominos.io.repositories.profile.coupon.LoadCouponsAction
import com.quavebex.dominos.io.repositories.profile.detail.LoadProfileDetailAction
import com.quavebex.dominos.io.repositories.profile.detail.ProfileDetailRepo
import com.quavebex.dominos.io.repositories.profile.detail.UpdateProfileDetailAction
import com.quavebex.dominos.io.repositories.sbis.SbisRepo
import com.quavebex.dominos.io.repositories.tracker.TrackerRepo
import com.quavebex.dominos.io.repositories.xmoney.LoadXMoneyAction
import com.quavebex.dominos.io.repositories.xmoney.XMoneyAction
import com.quavebex.dominos.io.repositories.xmoney.XMoneyRepo
import com.quavebex.dominos.ui.base.BaseViewModel
import errors.ErrorHandler
import resource.Resource
import resource.Status
import state.RepositoryState

/**
 * Each repository is used in one of two ways: execute(context, action) starts work, and its state
 * is read for onClear. The context is also used when ErrorHandler builds the message for a
 * failure.
 */
class CheckoutViewModel(
    private val context: Context,
    private val basketRepo: BasketRepo,
    private val authRepo: AuthRepo,
    private val profileDetailRepo: ProfileDetailRepo,
    private val couponRepo: CouponRepo,
    private val adyenCardsRepo: AdyenCardsRepo,
    private val everyPayCardsRepo: EveryPayCardsRepo,
    private val sbisRepo: SbisRepo,
    private val invoicesRepo: InvoicesRepo,
    private val profileConsentRepo: ProfileConsentRepo,
    private val libra: LibraRepo,
    private val jccRepo: JccRepo,
    private val myPosRepo: MyPosRepo,
    private val dskRepo: DskRepo,
    private val xMoneyRepo: XMoneyRepo,
    private val menuRepo: MenuRepo,
    private val trackerRepo: TrackerRepo
) : BaseViewModel() {

    /**
     * Receives the status Resource for menu loads; handleMenuStatus splits it into LOADING, FAILED
     * and everything else.
     */
    val menuStatus = Observer<Resource> {
        this.handleMenuStatus(it)
    }

    private val menuEvent = Observer<Menu> {
        this.handleMenu(it)
    }

    /**
     * Returns the single stored instance rather than a new lambda on each read, so the same object
     * can be registered as an observer and later removed again.
     */
    val menu: Observer<Menu>
        get() {
            return menuEvent
        }

    /**
     * Consent responses have no matching status observer here, so no spinner or error handling is
     * tied to them in this class.
     */
    private val consentEvent = Observer<ConsentResponse> {
        this.handleConsent(it)
    }

    val consent: Observer<ConsentResponse>
        get() {
            return consentEvent
        }

    /**
     * One status observer serves both loading and updating the profile detail; the action class on
     * the Resource tells them apart.
     */
    val profileDetailStatus = Observer<Resource> {
        this.handleProfileDetailStatus(it)
    }

    private val profileDetailEvent = Observer<ProfileResponse> {
        this.handleProfileDetail(it)
    }

    val profileDetail: Observer<ProfileResponse>
        get() {
            return profileDetailEvent
        }

    /**
     * Up-sell responses arrive without a paired status observer, so loading and failure for them
     * are not shown from this class.
     */
    private val upSellEvent = Observer<BasketResponse> {
        this.handleUpSell(it)
    }

    val upSell: Observer<BasketResponse>
        get() {
            return upSellEvent
        }

    val xMoneyStatus = Observer<Resource> {
        this.handleXMoneyStatus(it)
    }

    private val xMoneyEvent = Observer<XMoneyResponse> {
        this.handleXMoney(it)
    }

    val xMoney: Observer<XMoneyResponse>
        get() {
            return xMoneyEvent
        }

    /**
     * The response carries a function of its own, which handleAutoSignIn may run.
     */
    private val autoSignInEvent = Observer<AuthResponse> {
        this.handleAutoSignIn(it)
    }

    val autoSignIn: Observer<AuthResponse>
        get() {
            return autoSignInEvent
        }

    /**
     * A single status observer serves every basket action. Submit, validate and order failures are
     * told apart by their action class, and any other basket action falls to the default branch.
     */
    val basketStatus = Observer<Resource> {
        this.handleBasketStatus(it)
    }

    private val basketCheckoutEvent = Observer<BasketResponse> {
        this.handleBasketResponse(it)
    }

    val basketCheckout: Observer<BasketResponse>
        get() {
            return basketCheckoutEvent
        }

    val couponStatus = Observer<Resource> {
        this.handleCouponStatus(it)
    }

    private val couponEvent = Observer<ProfileResponse> {
        this.handleCouponResponse(it)
    }

    val coupon: Observer<ProfileResponse>
        get() {
            return couponEvent
        }

    /**
     * Covers every action sent to the card repository: adding a card, either add-card variant, and
     * loading payment cards.
     */
    val cardsStatus = Observer<Resource> {
        this.handleCardsStatus(it)
    }

    /**
     * One observer carries two kinds of card response, the payment method list and the add-card
     * result, and handlePaymentMethods tells them apart by type.
     */
    private val paymentMethodsEvent = Observer<ProfileResponse> {
        this.handlePaymentMethods(it)
    }

    val paymentMethods: Observer<ProfileResponse>
        get() {
            return paymentMethodsEvent
        }

    private val payPalEvent = Observer<ProfileResponse> {
        this.handlePayPal(it)
    }

    val payPal: Observer<ProfileResponse>
        get() {
            return payPalEvent
        }

    val invoicesStatus = Observer<Resource> {
        this.handleInvoicesStatus(it)
    }

    private val invoicesEvent = Observer<InvoiceResponse> {
        this.handleInvoices(it)
    }

    val invoices: Observer<InvoiceResponse>
        get() {
            return invoicesEvent
        }

    /**
     * Only AutoSignInResponse is acted on, and any other AuthResponse is ignored. Manual login
     * takes priority. Otherwise the function carried on the response runs only when there is no
     * error, so a failed auto sign-in runs nothing and shows nothing.
     */
    private fun handleAutoSignIn(response: AuthResponse) {
        when (response) {
            is AutoSignInResponse -> {
                if (response.needsManualLogin) {
                    // view comes from BaseViewModel. The cast to a nullable type yields null when
                    // no view is attached, and the safe call then skips the view method. A
                    // non-null view of another type would throw ClassCastException.
                    val checkoutView = view as CheckoutView?
                    checkoutView?.showLogin()
                } else if (!response.containsError) {
                    response.function()
                }
            }
        }
    }

    /**
     * LOADING shows the spinner and blocks input. Every other status, FAILED included, first hides
     * the spinner and re-enables input, so the screen is unlocked before any error is shown.
     */
    private fun handleBasketStatus(result: Resource) {
        when (result.status) {
            Status.LOADING -> {
                val checkoutView = view as CheckoutView?
                checkoutView?.showLoading()
                checkoutView?.disableInput()
            }
            Status.FAILED -> {
                val checkoutView = view as CheckoutView?
                if (checkoutView != null) {
                    checkoutView.hideLoading()
                    checkoutView.enableInput()
                    // The action stored on the Resource identifies which basket call failed, and
                    // that action is what a retry reads its basket from.
                    when (result.action) {
                        is BasketSubmitAction -> {
                            val throwable = result.error
                            if (throwable != null) {
                                // handleAuthError is given a lambda that re-authenticates and
                                // resubmits. If it returns true, the empty branch ends handling.
                                // If it returns false, the connection check runs, and only when
                                // both are false is a message shown.
                                if (ErrorHandler.handleAuthError(throwable) {
                                        retryBasketSubmit(result)
                                    }) {
                                } else if (ErrorHandler.handleConnectionError(throwable) {
                                        dismissBasketError(checkoutView)
                                    }) {
                                } else {
                                    // ErrorHandler.getMessage may return null for this throwable;
                                    // in that case a fixed string resource is shown instead.
                                    checkoutView.showError(ErrorHandler.getMessage(throwable, context) ?: context.resources.getString(2132017387))
                                }
                            }
                        }
                        is BasketValidateAction -> {
                            val throwable = result.error
                            if (throwable != null) {
                                // The auth retry for validation goes through validateBasketRetry,
                                // which validates the same basket again.
                                if (ErrorHandler.handleAuthError(throwable) {
                                        retryBasketUpdate(result)
                                    }) {
                                } else if (ErrorHandler.handleConnectionError(throwable) {
                                        dismissBasketUpdateError(checkoutView)
                                    }) {
                                    checkoutView.showOrderError("")
                                } else {
                                    checkoutView.showError(ErrorHandler.getMessage(throwable, context) ?: context.resources.getString(2132017387))
                                }
                            }
                        }
                        is BasketOrderAction -> {
                            val throwable = result.error
                            if (throwable != null) {
                                // A failed order is given noOp as its auth retry, so whatever
                                // handleAuthError does with the lambda, no order call is repeated.
                                if (ErrorHandler.handleAuthError(throwable) {
                                        noOp()
                                    }) {
                                } else if (ErrorHandler.handleConnectionError(throwable) {
                                        dismissBasketOrderError(checkoutView)
                                    }) {
                                } else {
                                    checkoutView.showError(ErrorHandler.getMessage(throwable, context) ?: context.resources.getString(2132017387))
                                }
                            }
                        }
                        else -> {
                            // Any other basket action, such as BasketCheckoutAction, gets no
                            // message. Its failure only ends in the unlock already done above.
                            checkoutView.hideLoading()
                            checkoutView.enableInput()
                        }
                    }
                }
            }
            else -> {
                // For statuses other than LOADING and FAILED, only the spinner and input lock are
                // cleared. No response data is handled here.
                val checkoutView = view as CheckoutView?
                checkoutView?.hideLoading()
                checkoutView?.enableInput()
            }
        }
    }

    /**
     * The whole Resource is captured in the lambda so that resubmitBasket can read the basket from
     * its action once authentication has been requested.
     */
    private fun retryBasketSubmit(result: Resource) {
        requestAuth {
            this.resubmitBasket(result)
        }
    }

    private fun resubmitBasket(result: Resource) {
        // This cast holds only because it is reached from the BasketSubmitAction branch. Only the
        // basket is reused, and submitBasket falls back to confirmed = false.
        val action = (result.action as BasketSubmitAction)
        submitBasket(action.basket)
    }

    private fun dismissBasketError(v: CheckoutView) {
        v.showNoConnection()
    }

    /**
     * Follows the same pattern as the submit retry: the failed Resource is captured, and its
     * basket is validated again inside requestAuth.
     */
    private fun retryBasketUpdate(result: Resource) {
        requestAuth {
            this.validateBasketRetry(result)
        }
    }

    /**
     * The cast holds only because this is reached from the BasketValidateAction branch of
     * handleBasketStatus. A Resource carrying any other action would throw ClassCastException
     * here.
     */
    private fun validateBasketRetry(result: Resource) {
        val action = (result.action as BasketValidateAction)
        validateBasket(action.basket)
    }

    /**
     * Each connection-error callback in this class does the same thing: it asks the view to show
     * its no-connection state.
     */
    private fun dismissBasketUpdateError(v: CheckoutView) {
        v.showNoConnection()
    }

    /**
     * Passed as the auth retry for failed orders. It is the one retry that deliberately repeats
     * nothing.
     */
    private fun noOp() {
        //NO OP
    }

    private fun dismissBasketOrderError(v: CheckoutView) {
        v.showNoConnection()
    }

    /**
     * Handles two response types: CalculatedResponse and CreatedOrder. Any other BasketResponse is
     * dropped. For a calculated basket, manual login is checked first, and a response that needs
     * auto login is held back, so onBasketCalculated only receives responses that need neither.
     */
    private fun handleBasketResponse(response: BasketResponse) {
        if (response is CalculatedResponse) {
            if (response.needsManualLogin) {
                val checkoutView = view as CheckoutView?
                checkoutView?.showLogin()
            } else if (!response.needsAutoLogin) {
                val checkoutView = view as CheckoutView?
                checkoutView?.onBasketCalculated(response)
            }
        } else if (response is CreatedOrder) {
            // An order error is split by mustCall: true shows a call-store message, false shows an
            // order error. In both cases a null visible text means nothing is shown, and
            // onOrderCreated is not called for an error.
            if (response.containsError) {
                if (response.mustCall) {
                    val message = response.error?.visible
                    if (message != null) {
                        val checkoutView = view as CheckoutView?
                        checkoutView?.showCallStoreMessage(message)
                    }
                } else {
                    val message = response.error?.visible
                    if (message != null) {
                        val checkoutView = view as CheckoutView?
                        checkoutView?.showOrderError(message)
                    }
                }
            } else {
                val checkoutView = view as CheckoutView?
                checkoutView?.onOrderCreated(response)
            }
        }
    }

    /**
     * The second constructor flag is always false from here. confirmed defaults to false, so a
     * call with only the basket, like the one in resubmitBasket, sends an unconfirmed submit.
     */
    fun submitBasket(basket: Basket, confirmed: Boolean = false) {
        basketRepo.execute(context, BasketSubmitAction(basket, false, confirmed))
    }

    /**
     * Follows the basket status pattern, but only LoadCouponsAction has error handling. Its auth
     * retry needs nothing from the failed Resource because loadCoupons takes no arguments.
     */
    private fun handleCouponStatus(result: Resource) {
        when (result.status) {
            Status.LOADING -> {
                val checkoutView = view as CheckoutView?
                checkoutView?.showLoading()
                checkoutView?.disableInput()
            }
            Status.FAILED -> {
                val checkoutView = view as CheckoutView?
                if (checkoutView != null) {
                    checkoutView.hideLoading()
                    checkoutView.enableInput()
                    when (result.action) {
                        is LoadCouponsAction -> {
                            val throwable = result.error
                            if (throwable != null) {
                                if (ErrorHandler.handleAuthError(throwable) {
                                        retryCouponLoad()
                                    }) {
                                } else if (ErrorHandler.handleConnectionError(throwable) {
                                        dismissCouponError(checkoutView)
                                    }) {
                                } else {
                                    checkoutView.showError(ErrorHandler.getMessage(throwable, context) ?: context.resources.getString(2132017387))
                                }
                            }
                        }
                        else -> {
                            checkoutView.hideLoading()
                            checkoutView.enableInput()
                        }
                    }
                }
            }

            else -> {
                val checkoutView = view as CheckoutView?
                checkoutView?.hideLoading()
                checkoutView?.enableInput()
            }
        }
    }

    /**
     * Wraps a plain coupon reload in requestAuth. No action data is carried over.
     */
    private fun retryCouponLoad() {
        requestAuth {
            this.reloadCoupons()
        }
    }

    private fun reloadCoupons() {
        loadCoupons()
    }

    private fun dismissCouponError(v: CheckoutView) {
        v.showNoConnection()
    }

    /**
     * Only a ProfileCouponResponse without an error reaches the view. An error response triggers
     * no view callback at all.
     */
    private fun handleCouponResponse(response: ProfileResponse) {
        if (response is ProfileCouponResponse) {
            if (!response.containsError) {
                val checkoutView = view as CheckoutView?
                checkoutView?.onCouponApplied()
            }
        }
    }

    /**
     * Unlike the other status handlers, the connection check comes first and there is no auth
     * retry. Only AddEveryPayCardAction gets a message. Other failed card actions, such as loading
     * payment cards, end with the view unlocked and silent. A FAILED result whose error is null
     * also shows nothing.
     */
    private fun handleCardsStatus(result: Resource) {
        when (result.status) {
            Status.LOADING -> {
                val checkoutView = view as CheckoutView?
                checkoutView?.showLoading()
                checkoutView?.disableInput()
            }
            Status.FAILED -> {
                val checkoutView = view as CheckoutView?
                if (checkoutView != null) {
                    checkoutView.hideLoading()
                    checkoutView.enableInput()
                    val throwable = result.error
                    if (throwable != null) {
                        if (ErrorHandler.handleConnectionError(throwable) {
                                dismissCardError(checkoutView)
                            }) {
                        } else {
                            when (result.action) {
                                is AddEveryPayCardAction -> {
                                    checkoutView.showError(ErrorHandler.getMessage(throwable, context) ?: context.resources.getString(2132017387))
                                }
                                else -> {
                                    checkoutView.hideLoading()
                                    checkoutView.enableInput()
                                }
                            }
                        }
                    }
                }
            }
            else -> {
                val checkoutView = view as CheckoutView?
                checkoutView?.hideLoading()
                checkoutView?.enableInput()
            }
        }
    }

    private fun dismissCardError(v: CheckoutView) {
        v.showNoConnection()
    }

    /**
     * For both response types, needsAutoLogin is tested before needsManualLogin and leaves the
     * view untouched. A response flagged for both therefore never shows the login screen; it is
     * simply ignored.
     */
    private fun handlePaymentMethods(response: ProfileResponse) {
        if (response is EveryPayPaymentMethodsResponse) {
            if (response.needsAutoLogin) {
            } else {
                if (response.needsManualLogin) {
                    val checkoutView = view as CheckoutView?
                    checkoutView?.showLogin()
                } else {
                    val checkoutView = view as CheckoutView?
                    checkoutView?.onPaymentMethods(response)
                }
            }
        } else if (response is ProfileAddCardResponse) {
            if (response.needsAutoLogin) {
            } else if (response.needsManualLogin) {
                val checkoutView = view as CheckoutView?
                checkoutView?.showLogin()
            } else {
                val checkoutView = view as CheckoutView?
                checkoutView?.onCardAdded()
            }
        }
    }

    /**
     * Only EveryPayPayPalResponse is handled here. It goes through the same order as the payment
     * methods: auto login first (ignored), then manual login, then the view callback.
     */
    private fun handlePayPal(response: ProfileResponse) {
        if (response is EveryPayPayPalResponse) {
            if (response.needsAutoLogin) {
            } else if (response.needsManualLogin) {
                val checkoutView = view as CheckoutView?
                checkoutView?.showLogin()
            } else {
                val checkoutView = view as CheckoutView?
                checkoutView?.onPayPal(response)
            }
        }
    }

    /**
     * Same pattern as the coupon status: only LoadInvoicesAction has error handling, and its auth
     * retry reloads the invoices with no arguments.
     */
    private fun handleInvoicesStatus(result: Resource) {
        when (result.status) {
            Status.LOADING -> {
                val checkoutView = view as CheckoutView?
                checkoutView?.showLoading()
                checkoutView?.disableInput()
            }
            Status.FAILED -> {
                val checkoutView = view as CheckoutView?
                if (checkoutView != null) {
                    checkoutView.hideLoading()
                    checkoutView.enableInput()
                    when (result.action) {
                        is LoadInvoicesAction -> {
                            val throwable = result.error
                            if (throwable != null) {
                                if (ErrorHandler.handleAuthError(throwable) {
                                        retryInvoices()
                                    }) {
                                } else if (ErrorHandler.handleConnectionError(throwable) {
                                        dismissInvoicesError(checkoutView)
                                    }) {
                                } else {
                                    checkoutView.showError(ErrorHandler.getMessage(throwable, context) ?: context.resources.getString(2132017387))
                                }
                            }
                        }
                        else -> {
                            checkoutView.hideLoading()
                            checkoutView.enableInput()
                        }
                    }
                }
            }
            else -> {
                val checkoutView = view as CheckoutView?
                checkoutView?.hideLoading()
                checkoutView?.enableInput()
            }
        }
    }

    private fun retryInvoices() {
        requestAuth {
            this.reloadInvoices()
        }
    }

    private fun reloadInvoices() {
        loadInvoices()
    }

    private fun dismissInvoicesError(v: CheckoutView) {
        v.showNoConnection()
    }

    /**
     * Manual login is checked first, and a response that needs auto login is then ignored.
     * isNullOrEmpty sends both a null list and an empty list to onNoInvoices, so showInvoices is
     * reached only with a list that has at least one entry.
     */
    private fun handleInvoices(response: InvoiceResponse) {
        if (response.needsManualLogin) {
            val checkoutView = view as CheckoutView?
            checkoutView?.showLogin()
        } else if (!response.needsAutoLogin) {
            if (response.invoices.isNullOrEmpty()) {
                val checkoutView = view as CheckoutView?
                checkoutView?.onNoInvoices()
            } else {
                val checkoutView = view as CheckoutView?
                checkoutView?.showInvoices(response.invoices)
            }
        }
    }

    /**
     * Only LoadMenuAction failures get error handling. No other action on this Resource leads to a
     * message.
     */
    private fun handleMenuStatus(result: Resource) {
        when (result.status) {
            Status.LOADING -> {
                val checkoutView = view as CheckoutView?
                checkoutView?.showLoading()
                checkoutView?.disableInput()
            }
            Status.FAILED -> {
                val checkoutView = view as CheckoutView?
                if (checkoutView != null) {
                    checkoutView.hideLoading()
                    checkoutView.enableInput()
                    when (result.action) {
                        is LoadMenuAction -> {
                            val throwable = result.error
                            if (throwable != null) {
                                // The auth retry rebuilds the request from the failed action, so
                                // retrying needs the original store id, delivery method and time
                                // carried on the Resource.
                                if (ErrorHandler.handleAuthError(throwable) {
                                        retryMenu(result)
                                    }) {
                                } else if (ErrorHandler.handleConnectionError(throwable) {
                                        dismissMenuError(checkoutView)
                                    }) {
                                } else {
                                    checkoutView.showError(ErrorHandler.getMessage(throwable, context) ?: context.resources.getString(2132017387))
                                }
                            }
                        }
                    }
                }
            }
            else -> {
                view as CheckoutView?
            }
        }
    }

    private fun retryMenu(result: Resource) {
        requestAuth {
            this.reloadMenu(result)
        }
    }

    /**
     * For example, a failed LoadMenuAction carrying three strings is sent again as loadMenu with
     * the same three strings, in the same order. The cast would throw if the action were not a
     * LoadMenuAction.
     */
    private fun reloadMenu(result: Resource) {
        val action = result.action as LoadMenuAction
        loadMenu(action.storeId, action.deliveryMethod, action.time)
    }

    private fun dismissMenuError(v: CheckoutView) {
        v.showNoConnection()
    }

    /**
     * Unlike the other response handlers, needsAutoLogin is not checked. Any menu that does not
     * need manual login goes to onMenuLoaded.
     */
    private fun handleMenu(response: Menu) {
        if (response.needsManualLogin) {
            val checkoutView = view as CheckoutView?
            checkoutView?.showLogin()
        } else {
            val checkoutView = view as CheckoutView?
            checkoutView?.onMenuLoaded(response)
        }
    }

    /**
     * hasOptions() is compared with != false, so a null result counts like true. An error response
     * whose options check gives null or true still reaches onConsent, and a response without an
     * error always does.
     */
    private fun handleConsent(response: ConsentResponse) {
        // only an error response that explicitly has no options is ignored
        if (!response.containsError || response.hasOptions() != false) {
            val checkoutView = view as CheckoutView?
            checkoutView?.onConsent(response)
        }
    }

    /**
     * For failures of both profile actions, the view is only unlocked. No message, retry or
     * no-connection state is shown for either.
     */
    private fun handleProfileDetailStatus(result: Resource) {
        when (result.status) {
            Status.LOADING -> {
                val checkoutView = view as CheckoutView?
                checkoutView?.showLoading()
                checkoutView?.disableInput()
            }
            Status.FAILED -> {
                val checkoutView = view as CheckoutView?
                if (checkoutView != null) {
                    checkoutView.hideLoading()
                    checkoutView.enableInput()
                    when (result.action) {
                        is LoadProfileDetailAction -> {
                            result.error
                        }
                        is UpdateProfileDetailAction -> {
                            result.error
                        }
                        else -> {
                            checkoutView.hideLoading()
                            checkoutView.enableInput()
                        }
                    }
                }
            }
            else -> {
                val checkoutView = view as CheckoutView?
                checkoutView?.hideLoading()
                checkoutView?.enableInput()
            }
        }
    }

    /**
     * Load and update responses share one observer. An error response of either kind is dropped
     * without a view callback, and only the load result passes data to the view.
     */
    private fun handleProfileDetail(response: ProfileResponse) {
        if (response is ProfileDetailResponse) {
            if (!response.containsError) {
                val checkoutView = view as CheckoutView?
                checkoutView?.onProfileDetail(response)
            }
        } else if (response is ProfileDetailUpdateResponse) {
            if (!response.containsError) {
                val checkoutView = view as CheckoutView?
                checkoutView?.onProfileDetailUpdated()
            }
        }
    }

    /**
     * Manual login is checked first. A response that needs auto login is held back, so onUpSell
     * only receives responses that need neither.
     */
    private fun handleUpSell(response: BasketResponse) {
        if (response is UpSellCheckOutResponse) {
            if (response.needsManualLogin) {
                val checkoutView = view as CheckoutView?
                checkoutView?.showLogin()
            } else if (!response.needsAutoLogin) {
                val checkoutView = view as CheckoutView?
                checkoutView?.onUpSell(response)
            }
        }
    }

    /**
     * The connection check runs first, and there is no auth retry. The cast to XMoneyAction?
     * requires the action to be null or an XMoneyAction; a null action takes the else branch and
     * only unlocks the view.
     */
    private fun handleXMoneyStatus(result: Resource) {
        when (result.status) {
            Status.LOADING -> {
                val checkoutView = view as CheckoutView?
                checkoutView?.showLoading()
                checkoutView?.disableInput()
            }
            Status.FAILED -> {
                val checkoutView = view as CheckoutView?
                if (checkoutView != null) {
                    checkoutView.hideLoading()
                    checkoutView.enableInput()
                    val throwable = result.error
                    if (throwable != null) {
                        if (ErrorHandler.handleConnectionError(throwable) {
                                dismissXMoneyError(checkoutView)
                            }) {
                        } else {
                            when (result.action as XMoneyAction?) {
                                is XMoneyAction -> {
                                    checkoutView.showError(ErrorHandler.getMessage(throwable, context) ?: context.resources.getString(2132017387))
                                }
                                else -> {
                                    checkoutView.hideLoading()
                                    checkoutView.enableInput()
                                }
                            }
                        }
                    }
                }
            }
            else -> {
                val checkoutView = view as CheckoutView?
                checkoutView?.hideLoading()
                checkoutView?.enableInput()
            }
        }
    }

    private fun dismissXMoneyError(v: CheckoutView) {
        v.showNoConnection()
    }

    /**
     * Auto login is tested first and leaves the view untouched, so a response flagged for both
     * auto and manual login shows nothing.
     */
    private fun handleXMoney(response: XMoneyResponse) {
        if (response.needsAutoLogin) {
        } else {
            if (response.needsManualLogin) {
                val checkoutView = view as CheckoutView?
                checkoutView?.showLogin()
            } else {
                val checkoutView = view as CheckoutView?
                checkoutView?.onXMoney(response)
            }
        }
    }

    fun loadXMoney() {
        xMoneyRepo.execute(context, LoadXMoneyAction())
    }

    /**
     * The three strings are stored on the action, which is what lets reloadMenu repeat this exact
     * call after an auth error.
     */
    fun loadMenu(storeId: String, deliveryMethod: String, time: String) {
        menuRepo.execute(context, LoadMenuAction(storeId, deliveryMethod, time))
    }

    /**
     * Each state getter returns the repository's RepositoryState. onCleared uses these getters to
     * reach onClear.
     */
    fun getMenuState(): RepositoryState {
        return menuRepo.state
    }

    fun loadProfileDetail() {
        profileDetailRepo.execute(context, LoadProfileDetailAction())
    }

    fun getProfileDetailState(): RepositoryState {
        return profileDetailRepo.state
    }

    fun getBasketState(): RepositoryState {
        return basketRepo.state
    }

    fun getXMoneyState(): RepositoryState {
        return xMoneyRepo.state
    }

    fun addEveryPayCard(addEveryPayCardRequest: AddEveryPayCardRequest) {
        everyPayCardsRepo.execute(context, AddEveryPayCardAction(addEveryPayCardRequest))
    }

    /**
     * Each retry in this class goes through here. The function is handed to the repository inside
     * AuthAction and is not called directly by this method.
     */
    fun requestAuth(function: () -> Unit) {
        authRepo.execute(context, AuthAction(function))
    }

    /**
     * A failed validation is retried after auth with the same basket, and its connection failure
     * shows the no-connection state.
     */
    fun validateBasket(basket: Basket) {
        basketRepo.execute(context, BasketValidateAction(basket))
    }

    /**
     * A failed checkout has no branch of its own in handleBasketStatus, so its failure only
     * unlocks the view.
     */
    fun checkoutBasket(basket: Basket) {
        basketRepo.execute(context, BasketCheckoutAction(basket))
    }

    fun loadCoupons() {
        couponRepo.execute(context, LoadCouponsAction())
    }

    fun loadPaymentCards() {
        everyPayCardsRepo.execute(context, LoadPaymentCardsAction())
    }

    fun getAuthState(): RepositoryState {
        return authRepo.state
    }

    fun getCurrentBasketState(): RepositoryState {
        return basketRepo.state
    }

    fun getConsentState(): RepositoryState {
        return profileConsentRepo.state
    }

    fun submitConsent(case: String) {
        profileConsentRepo.execute(context, ConsentAction(case))
    }

    fun getCouponState(): RepositoryState {
        return couponRepo.state
    }

    /**
     * FeatureFlags.isEnabled() is read on every call, so the action follows the flag at that
     * moment: AddCardFeatureAction when it is on, AddCardAction when it is off. Both go to the
     * same card repository.
     */
    fun addCard() {
        if (FeatureFlags.isEnabled()) {
            everyPayCardsRepo.execute(context, AddCardFeatureAction())
        } else {
            everyPayCardsRepo.execute(context, AddCardAction())
        }
    }

    fun getCardState(): RepositoryState {
        return everyPayCardsRepo.state
    }

    fun getCardsState(): RepositoryState {
        return everyPayCardsRepo.state
    }

    fun loadInvoices() {
        invoicesRepo.execute(context, LoadInvoicesAction())
    }

    fun getInvoicesState(): RepositoryState {
        return invoicesRepo.state
    }

    /**
     * Runs onClear on each repository state before BaseViewModel's own onCleared. The repositories
     * cleared are exactly the nine this class sends actions to.
     */
    override fun onCleared() {
        getProfileDetailState().onClear.invoke()
        getCurrentBasketState().onClear.invoke()
        getBasketState().onClear.invoke()
        getAuthState().onClear.invoke()
        getCouponState().onClear.invoke()
        getCardState().onClear.invoke()
        getXMoneyState().onClear.invoke()
        getInvoicesState().onClear.invoke()
        getConsentState().onClear.invoke()
        getMenuState().onClear.invoke()
        super.onCleared()
    }

    /**
     * A failure of this action is matched as UpdateProfileDetailAction in
     * handleProfileDetailStatus, where the view is only unlocked.
     */
    fun updateProfileDetail(profileDetailUpdateRequest: ProfileDetailUpdateRequest) {
        profileDetailRepo.execute(context, UpdateProfileDetailAction(profileDetailUpdateRequest))
    }
}
