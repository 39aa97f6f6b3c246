/*
 * Posts a consent for the case the action names, for example marketing.
 */
package com.quavebex.dominos.io.repositories.profile.consent

import com.quavebex.dominos.io.Api
import com.quavebex.dominos.io.repositories.Repository

class ConsentAction(val case: String)

class ProfileConsentRepo(api: Api) : Repository(api) {
    override fun call(action: Any) = api.consent((action as ConsentAction).case)
}
