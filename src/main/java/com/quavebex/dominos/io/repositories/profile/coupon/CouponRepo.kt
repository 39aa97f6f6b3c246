/*
 * Loads coupons; the action is not read, so any action loads them.
 */
package com.quavebex.dominos.io.repositories.profile.coupon

import com.quavebex.dominos.io.Api
import com.quavebex.dominos.io.repositories.Repository

class LoadCouponsAction

class CouponRepo(api: Api) : Repository(api) {
    override fun call(action: Any) = api.coupons()
}
