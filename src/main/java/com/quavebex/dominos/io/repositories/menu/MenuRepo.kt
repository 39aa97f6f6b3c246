/*
 * Loads a store's menu for a delivery method and time; any other action type fails the cast.
 */
package com.quavebex.dominos.io.repositories.menu

import com.quavebex.dominos.io.Api
import com.quavebex.dominos.io.repositories.Repository

class LoadMenuAction(val storeId: String, val deliveryMethod: String, val time: String)

class MenuRepo(api: Api) : Repository(api) {
    override fun call(action: Any) = (action as LoadMenuAction).run { api.menu(storeId, deliveryMethod, time) }
}
