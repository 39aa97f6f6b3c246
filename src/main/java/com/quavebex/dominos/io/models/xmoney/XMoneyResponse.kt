/*
 * The XMoney answer, holding a balance that may be absent.
 */
package com.quavebex.dominos.io.models.xmoney

import com.quavebex.dominos.io.models.BaseResponse

class XMoneyResponse(val balance: Double? = null) : BaseResponse()
