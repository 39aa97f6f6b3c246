/*
 * Request and answer types for the profile, its coupons and EveryPay cards.
 */
package com.quavebex.dominos.io.models.profile

import com.quavebex.dominos.io.models.BaseResponse

open class ProfileResponse : BaseResponse()

/**
 * The checkout's onProfileDetail takes this interface, which ProfileDetailResponse implements.
 */
interface ProfileDetail {
    val name: String?
    val phone: String?
}

class ProfileDetailResponse(override val name: String? = null, override val phone: String? = null) :
    ProfileResponse(), ProfileDetail

class ProfileDetailUpdateRequest(val name: String?, val phone: String?)

class ProfileDetailUpdateResponse : ProfileResponse()

class ProfileCouponResponse : ProfileResponse()

class ProfileAddCardResponse(val link: String? = null) : ProfileResponse()

/**
 * The checkout builds it with the token from the EveryPay form's answer.
 */
class AddEveryPayCardRequest(var token: String? = null)

/**
 * A card is deleted by its token together with its type.
 */
class DeleteEveryPayCardRequest(val token: String?, val type: String?)

class EveryPayCard(
    val type: String? = null,
    val token: String? = null,
    val lastDigit: String? = null,
    val expirationMonth: String? = null,
    val expirationYear: String? = null,
    val name: String? = null,
    val cardTypeCode: String? = null,
    val icon: String? = null,
    val isSelected: Boolean = false,
    val isPreSelected: Boolean = false
)

class EveryPayPaymentMethodsResponse(val cards: List<EveryPayCard?>? = null) : ProfileResponse()
