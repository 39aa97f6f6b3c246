/*
 * A view model with nothing of its own beyond BaseViewModel.
 */
package com.quavebex.dominos.ui.main.profile.base

import com.quavebex.dominos.ui.base.BaseViewModel

class ProfileViewModel : BaseViewModel()
