/*
 * A single mutable holder, shared by injection, so every screen that reads the menu sees the one
 * last stored; it is null until a screen sets it.
 */
package controllers

import com.quavebex.dominos.io.models.menu.Menu

/** Holds the menu last loaded from the server. */
class MenuController {
    var menu: Menu? = null
}
