/*
 * Prints the screen once for a chosen page. A navigate_tab that is missing or not a number gives
 * null, and the idle loop gives calls about a second to finish.
 */
package com.quavebex.dominos

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start, not a test: runs MainActivity in Robolectric, the host, with the server stand-in running and the
 * user's tokens stored, at the page named by -Dnavigate_tab, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class Start : AppRun() {
    @Test
    fun run() {
        signIn()
        launch(System.getProperty("navigate_tab")?.toIntOrNull())
        repeat(100) { idle(); Thread.sleep(10) }
        println(screen())
    }
}
