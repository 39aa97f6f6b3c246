/*
 * A marker interface for screens and the base of the app's view models.
 */
package com.quavebex.dominos.ui.base

import androidx.lifecycle.ViewModel

interface BaseView

abstract class BaseViewModel : ViewModel() {
    /** The screen shown for this view model, set while its views exist. */
    var view: Any? = null
}
