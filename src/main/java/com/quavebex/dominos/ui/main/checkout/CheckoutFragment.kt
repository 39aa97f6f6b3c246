/*
 * Builds the checkout screen in code and connects it to CheckoutViewModel. inflateBinding lays out
 * a column of text lines, two fields and four buttons. onViewCreated hands each view-model state
 * to observe with the view model's handlers, and onResume starts every load again. The
 * CheckoutView callbacks write results into their lines and reload whatever an action changed.
 * Adding a card goes out to the EveryPay form and comes back through onActivityResult, which
 * passes the token to the view model.
 */
package com.quavebex.dominos.ui.main.checkout

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.viewbinding.ViewBinding
import addcard.AddCardViewModel
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.auth.ConsentResponse
import com.quavebex.dominos.io.models.basket.Basket
import com.quavebex.dominos.io.models.basket.CalculatedResponse
import com.quavebex.dominos.io.models.basket.CreatedOrder
import com.quavebex.dominos.io.models.basket.Invoice
import com.quavebex.dominos.io.models.basket.UpSellCheckOutResponse
import com.quavebex.dominos.io.models.everyPay.EveryPayPayPalResponse
import com.quavebex.dominos.io.models.menu.Menu
import com.quavebex.dominos.io.models.menu.getEuroRateForBG
import com.quavebex.dominos.io.models.profile.AddEveryPayCardRequest
import com.quavebex.dominos.io.models.profile.EveryPayPaymentMethodsResponse
import com.quavebex.dominos.io.models.profile.ProfileDetail
import com.quavebex.dominos.io.models.profile.ProfileDetailUpdateRequest
import com.quavebex.dominos.io.models.xmoney.XMoneyResponse
import com.quavebex.dominos.ui.base.fragment.BaseFragment
import com.quavebex.dominos.ui.main.payment.everyPay.EveryPayResponse
import controllers.MenuController
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import state.observe
import utils.PriceFormatter

/** The cart page: what CheckoutViewModel reports, each in its own line, and the checkout's controls. */
class CheckoutFragment : BaseFragment<ViewBinding, CheckoutView, CheckoutViewModel>(), CheckoutView {
    /**
     * A Koin view model kept across configuration changes; the basket, menu controller and
     * add-card helper below are the app-wide singletons.
     */
    private val checkoutViewModel: CheckoutViewModel by viewModel()
    private val addCardViewModel: AddCardViewModel by inject()
    private val menuController: MenuController by inject()
    private val basket: Basket by inject()

    private lateinit var layout: LinearLayout
    private lateinit var loading: TextView
    private lateinit var login: TextView
    private lateinit var message: TextView
    private lateinit var menuText: TextView
    private lateinit var total: TextView
    private lateinit var offers: TextView
    private lateinit var profile: TextView
    private lateinit var cards: TextView
    private lateinit var coupons: TextView
    private lateinit var invoicesText: TextView
    private lateinit var xMoneyText: TextView
    private lateinit var result: TextView
    private lateinit var name: EditText
    private lateinit var phone: EditText
    /**
     * Only these are switched by disableInput and enableInput; the two text fields stay editable.
     */
    private lateinit var buttons: List<Button>

    override fun getViewModel() = checkoutViewModel

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBinding {
        val scroll = ScrollView(inflater.context)
        // layout must exist before text() and button(), which add to it in call order and so fix
        // the order of the lines on screen.
        layout = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        scroll.addView(layout)
        loading = text(); login = text(); message = text(); menuText = text(); total = text(); offers = text(); profile = text()
        cards = text(); coupons = text(); invoicesText = text(); xMoneyText = text(); result = text()
        name = EditText(inflater.context).apply { setHint(R.string.name) }.also(layout::addView)
        phone = EditText(inflater.context).apply { setHint(R.string.phone) }.also(layout::addView)
        buttons = listOf(
            button(R.string.place_order) { checkoutViewModel.submitBasket(basket) },
            button(R.string.add_card) { addCardViewModel.launchCardAdd(this) },
            button(R.string.agree_marketing) { checkoutViewModel.submitConsent("marketing") },
            button(R.string.save_details) {
                // The fields are read at tap time, so the request carries whatever is typed then.
                checkoutViewModel.updateProfileDetail(ProfileDetailUpdateRequest("${name.text}", "${phone.text}"))
            })
        // The scroll view is the root that BaseFragment puts inside its refresh layout.
        return ViewBinding { scroll }
    }

    private fun text() = TextView(layout.context).also(layout::addView)

    private fun button(@StringRes label: Int, click: () -> Unit) =
        Button(layout.context).apply { setText(label); setOnClickListener { click() } }.also(layout::addView)

    override fun onViewCreated() {
        super.onViewCreated()
        // owner is the view lifecycle, which ends in onDestroyView, not the fragment's own
        // lifecycle.
        val owner = viewLifecycleOwner
        with(checkoutViewModel) {
            getMenuState().observe(owner, menu, menuStatus)
            getProfileDetailState().observe(owner, profileDetail, profileDetailStatus)
            getBasketState().observe(owner, basketCheckout, basketStatus)
            getCurrentBasketState().observe(owner, upSell)
            getXMoneyState().observe(owner, xMoney, xMoneyStatus)
            getAuthState().observe(owner, autoSignIn)
            getCouponState().observe(owner, coupon, couponStatus)
            getCardsState().observe(owner, paymentMethods, cardsStatus)
            getCardState().observe(owner, payPal)
            getInvoicesState().observe(owner, invoices, invoicesStatus)
            getConsentState().observe(owner, consent)
        }
    }

    /** Loads whenever the page is shown, so the basket filled on the product page is priced. */
    override fun onResume() {
        super.onResume()
        // Also runs on return from the EveryPay form, after onActivityResult, so the card list
        // loads again then.
        with(checkoutViewModel) {
            // Store and delivery method come from string resources, and the time is always asap.
            loadMenu(getString(R.string.store_id), getString(R.string.delivery_method), "asap")
            loadProfileDetail()
            loadPaymentCards()
            loadCoupons()
            loadInvoices()
            loadXMoney()
            checkoutBasket(basket)
            validateBasket(basket)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Missing data or a missing extra yields null, and then nothing is added.
        val response = data?.getParcelableExtra<EveryPayResponse>("everypay_response")
        // 25 is the request code AddCardViewModel starts the form with; a cancelled form, or an
        // answer not reporting success, adds nothing.
        if (requestCode == 25 && resultCode == Activity.RESULT_OK && response?.isSuccessful() == true) {
            checkoutViewModel.addEveryPayCard(AddEveryPayCardRequest(response.token()))
        }
    }

    /**
     * A null value is shown as 0.0. The euro rate comes from whatever menu menuController holds at
     * the call, which is null before onMenuLoaded.
     */
    private fun price(value: Double?) = PriceFormatter.format(
        requireContext(), R.string.price, "${value ?: 0.0}", getEuroRateForBG(menuController.menu), false
    )

    override fun showLoading() = loading.setText(R.string.loading)

    override fun hideLoading() {
        loading.text = ""
    }

    override fun disableInput() = buttons.forEach { it.isEnabled = false }

    override fun enableInput() = buttons.forEach { it.isEnabled = true }

    override fun showLogin() = login.setText(R.string.login)

    override fun showNoConnection() = message.setText(R.string.no_connection)

    override fun showError(error: String) {
        message.text = error
    }

    override fun showOrderError(error: String) {
        result.text = error
    }

    /**
     * Shares the result line with order, card and save outcomes, so the latest of them is what
     * shows.
     */
    override fun showCallStoreMessage(message: String) {
        result.text = message
    }

    override fun onMenuLoaded(menu: Menu) {
        // Stored so that price() passes this menu's euro rate to every later formatting.
        menuController.menu = menu
        menuText.text = getString(R.string.menu_loaded, menu.products?.size ?: 0)
    }

    override fun onBasketCalculated(response: CalculatedResponse) {
        total.text = getString(R.string.total, price(response.total))
    }

    override fun onOrderCreated(order: CreatedOrder) {
        result.text = getString(R.string.order_created, order.orderId)
        // Reloads invoices so the new order appears among them.
        checkoutViewModel.loadInvoices()
    }

    override fun onUpSell(response: UpSellCheckOutResponse) {
        // joinToString separates names with commas; a null product list puts null into the string.
        offers.text = getString(R.string.offers, response.products?.joinToString { "${it.name}" })
    }

    override fun onProfileDetail(detail: ProfileDetail) {
        profile.text = "${detail.name}, ${detail.phone}"
        // Prefills the fields, so saving unchanged details resends the current values.
        name.setText(detail.name)
        phone.setText(detail.phone)
    }

    override fun onProfileDetailUpdated() {
        result.setText(R.string.details_saved)
        // Reloads so the profile line shows what the server now holds.
        checkoutViewModel.loadProfileDetail()
    }

    override fun onPaymentMethods(response: EveryPayPaymentMethodsResponse) {
        // Each card shows as •••• followed by its last digits.
        cards.text = getString(R.string.cards, response.cards?.joinToString { "•••• ${it?.lastDigit}" })
    }

    override fun onCardAdded() {
        result.setText(R.string.card_added)
        // Reloads so the new card appears in the list.
        checkoutViewModel.loadPaymentCards()
    }

    override fun onPayPal(response: EveryPayPayPalResponse) {
        result.text = response.link
    }

    override fun onCouponApplied() = coupons.setText(R.string.coupons_applied)

    override fun onNoInvoices() = invoicesText.setText(R.string.no_invoices)

    override fun showInvoices(invoices: List<Invoice>) {
        // Each invoice shows as its order id and its formatted total.
        invoicesText.text = getString(R.string.invoices, invoices.joinToString { "${it.orderId}: ${price(it.total)}" })
    }

    override fun onXMoney(response: XMoneyResponse) {
        xMoneyText.text = getString(R.string.xmoney, price(response.balance))
    }

    override fun onConsent(response: ConsentResponse) {
        // A refused consent shows the server's visible error with the cases it offers; otherwise
        // the saved case is shown.
        result.text = response.error?.visible?.let { "$it ${response.options}" } ?: getString(R.string.consent, response.case)
    }
}
