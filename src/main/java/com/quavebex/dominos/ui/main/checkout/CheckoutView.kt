/*
 * Declares what a checkout screen must do when the code driving it calls in. Some calls change the
 * screen's state: show or hide progress, lock or unlock input, send the user to login, or show a
 * connection problem, a general or order error, or a message to call the store. The others each
 * hand over one finished result, such as the menu, a calculated basket, a created order, up-sell
 * offers, profile details, payment methods, a PayPal or XMoney answer, consent, invoices, or a
 * card or coupon that took effect.
 */
package com.quavebex.dominos.ui.main.checkout

import com.quavebex.dominos.io.models.auth.ConsentResponse
import com.quavebex.dominos.io.models.basket.CalculatedResponse
import com.quavebex.dominos.io.models.basket.CreatedOrder
import com.quavebex.dominos.io.models.basket.Invoice
import com.quavebex.dominos.io.models.basket.UpSellCheckOutResponse
import com.quavebex.dominos.io.models.everyPay.EveryPayPayPalResponse
import com.quavebex.dominos.io.models.menu.Menu
import com.quavebex.dominos.io.models.profile.EveryPayPaymentMethodsResponse
import com.quavebex.dominos.io.models.profile.ProfileDetail
import com.quavebex.dominos.io.models.xmoney.XMoneyResponse
import com.quavebex.dominos.ui.base.BaseView

interface CheckoutView : BaseView {
    fun showLoading()
    fun hideLoading()
    fun disableInput()
    fun enableInput()
    fun showLogin()
    fun showNoConnection()
    fun showError(error: String)
    fun showOrderError(error: String)
    fun showCallStoreMessage(message: String)
    fun onMenuLoaded(menu: Menu)
    fun onBasketCalculated(response: CalculatedResponse)
    fun onOrderCreated(order: CreatedOrder)
    fun onUpSell(response: UpSellCheckOutResponse)
    fun onProfileDetail(detail: ProfileDetail)
    fun onProfileDetailUpdated()
    fun onPaymentMethods(response: EveryPayPaymentMethodsResponse)
    fun onCardAdded()
    fun onPayPal(response: EveryPayPayPalResponse)
    fun onCouponApplied()
    fun onNoInvoices()
    fun showInvoices(invoices: List<Invoice>)
    fun onXMoney(response: XMoneyResponse)
    fun onConsent(response: ConsentResponse)
}
