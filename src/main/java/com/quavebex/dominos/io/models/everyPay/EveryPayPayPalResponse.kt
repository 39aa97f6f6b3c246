/*
 * The answer to a PayPal link request, holding the link if one was given.
 */
package com.quavebex.dominos.io.models.everyPay

import com.quavebex.dominos.io.models.profile.ProfileResponse

class EveryPayPayPalResponse(val link: String? = null) : ProfileResponse()
