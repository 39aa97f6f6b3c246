/*
 * A saved card as the server describes it, and the answer listing such cards.
 */
package com.quavebex.dominos.io.models.creditCard

import com.quavebex.dominos.io.models.BaseResponse

class CreditCard(
    val type: String?,
    val token: String?,
    val lastDigit: String?,
    val expirationMonth: String?,
    val expirationYear: String?,
    val provider: String?,
    val name: String?,
    val cardTypeCode: String?,
    val icon: String?,
    val isSelected: Boolean,
    val isPreSelected: Boolean
)

/**
 * Holds an empty list when built without arguments.
 */
class XECardsResponse(val xeCards: List<CreditCard?> = emptyList()) : BaseResponse()
