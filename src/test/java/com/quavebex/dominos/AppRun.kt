/*
 * A shared base for Robolectric tests that drive the real MainActivity against an OrderingServer.
 * A test signs in by storing tokens and launches the activity at a tab. It then calls until to let
 * the main looper run while server answers come in, and it reads or taps the current page through
 * its shown views. The server starts when the test object is made, and the server and Koin are
 * both stopped after each test.
 */
package com.quavebex.dominos

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.fail
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.EveryPayFormActivity
import stubs.OrderingServer

/** The host's part: the server stand-in, the user's stored tokens, MainActivity at a page, and what it shows. */
open class AppRun {
    /**
     * JUnit makes a new instance for each test, so each test gets its own started server.
     */
    val server = OrderingServer().start()
    val app get() = RuntimeEnvironment.getApplication()
    val session get() = app.getSharedPreferences("session", 0)
    lateinit var controller: ActivityController<MainActivity>
    val activity get() = controller.get()

    /**
     * commit writes synchronously, so the tokens are stored before the activity starts.
     */
    fun signIn() = session.edit().putString("token", "session-0").putString("refresh", "refresh-0").commit()

    fun launch(tab: Int? = null): MainActivity {
        val intent = Intent(app, MainActivity::class.java)
        tab?.let { intent.putExtra("navigate_tab", it) }
        // The tab is put in the navigate_tab extra only when one is given, and setup drives the
        // activity through to resumed.
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        idle()
        return activity
    }

    /**
     * Runs everything queued on the main looper, which is where Robolectric runs UI work.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the server's answers in until the check holds. */
    fun until(check: () -> Boolean) {
        // Up to 1000 rounds of about 10 ms each, roughly ten seconds, before the test fails.
        repeat(1000) {
            idle()
            // A check that throws, for example because the page has no view yet, counts as not yet
            // true.
            if (runCatching(check).getOrDefault(false)) return
            Thread.sleep(10)
        }
        fail("the screen did not show what was awaited")
    }

    val pager get() = activity.findViewById<ViewPager2>(R.id.viewPager)
    val tabs get() = activity.findViewById<TabLayout>(R.id.tabLayout)
    /**
     * FragmentStateAdapter tags its fragments "f" plus the item id, which by default is the
     * position, so the cards page is "f2".
     */
    val page get() = activity.supportFragmentManager.findFragmentByTag("f${pager.currentItem}")!!

    /** The views shown under the root, top to bottom. */
    fun views(view: View = page.requireView()): List<View> = if (!view.isShown) emptyList() else
        listOf(view) + ((view as? ViewGroup)?.let { (0 until it.childCount).flatMap { i -> views(it.getChildAt(i)) } } ?: emptyList())

    /**
     * Blank texts are dropped, so empty fields don't show up in what tests compare.
     */
    fun texts(root: View = page.requireView()) =
        views(root).filterIsInstance<TextView>().map { "${it.text}" }.filter { it.isNotBlank() }

    fun click(label: String, root: View = page.requireView()) {
        // Buttons are TextViews, so this taps them too; the label must match exactly, and no match
        // throws.
        views(root).filterIsInstance<TextView>().first { "${it.text}" == label }.performClick()
        idle()
    }

    /**
     * Reads from Koin's global container, so it gets the same objects the app was given.
     */
    inline fun <reified T : Any> get() = GlobalContext.get().get<T>()

    /** Goes through EveryPay's card form, as the add-card control starts it, and hands its answer back. */
    fun addCardThroughForm(number: String) {
        // The add-card tap must already have started the form; this is the intent the form was
        // started with.
        val started = shadowOf(activity).nextStartedActivityForResult
        val form = Robolectric.buildActivity(EveryPayFormActivity::class.java, started.intent).setup().get()
        // The number goes into the form's first shown EditText.
        views(form.window.decorView).filterIsInstance<EditText>().first().setText(number)
        click("Save", form.window.decorView)
        // Delivers the form's result code and data back to MainActivity as an activity result.
        shadowOf(activity).receiveResult(started.intent, shadowOf(form).resultCode, shadowOf(form).resultIntent)
    }

    /**
     * The output is the title, then lines such as "tab 2 [icon] (shown)", then the page's texts,
     * one per line.
     */
    fun screen() = (listOf("${activity.title}") + (0 until tabs.tabCount).map {
        "tab $it${if (tabs.getTabAt(it)?.icon != null) " [icon]" else ""}${if (it == pager.currentItem) " (shown)" else ""}"
    } + texts()).joinToString("\n")

    @After
    fun stop() {
        server.stop()
        // Stopping Koin lets the next test's app start it afresh.
        stopKoin()
    }
}
