/*
 * Loads or updates the profile: UpdateProfileDetailAction posts its request, and any other action
 * loads the current details.
 */
package com.quavebex.dominos.io.repositories.profile.detail

import com.quavebex.dominos.io.Api
import com.quavebex.dominos.io.models.profile.ProfileDetailUpdateRequest
import com.quavebex.dominos.io.repositories.Repository

class LoadProfileDetailAction

class UpdateProfileDetailAction(val request: ProfileDetailUpdateRequest)

class ProfileDetailRepo(api: Api) : Repository(api) {
    override fun call(action: Any) =
        if (action is UpdateProfileDetailAction) api.updateProfile(action.request) else api.profile()
}
