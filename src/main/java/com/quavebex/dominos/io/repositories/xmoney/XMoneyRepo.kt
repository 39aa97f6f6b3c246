/*
 * Loads the XMoney balance; the action is ignored, so any type works.
 */
package com.quavebex.dominos.io.repositories.xmoney

import com.quavebex.dominos.io.Api
import com.quavebex.dominos.io.repositories.Repository

open class XMoneyAction

class LoadXMoneyAction : XMoneyAction()

class XMoneyRepo(api: Api) : Repository(api) {
    override fun call(action: Any) = api.xMoney()
}
