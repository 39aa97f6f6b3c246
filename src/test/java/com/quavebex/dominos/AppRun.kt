package com.quavebex.dominos

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.fail
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.OrderingServer

/** The host's part: the server stand-in, the user's stored tokens, MainActivity at a page, and what it shows. */
open class AppRun {
    val server = OrderingServer().start()
    val app get() = RuntimeEnvironment.getApplication()
    val session get() = app.getSharedPreferences("session", 0)
    lateinit var activity: MainActivity

    fun signIn() = session.edit().putString("token", "session-0").putString("refresh", "refresh-0").commit()

    fun launch(tab: Int? = null): MainActivity {
        val intent = Intent(app, MainActivity::class.java)
        tab?.let { intent.putExtra("navigate_tab", it) }
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the server's answers in until the check holds. */
    fun until(check: () -> Boolean) {
        repeat(500) {
            idle()
            if (runCatching(check).getOrDefault(false)) return
            Thread.sleep(10)
        }
        fail("the screen did not show what was awaited")
    }

    val pager get() = activity.findViewById<ViewPager2>(R.id.viewPager)
    val tabs get() = activity.findViewById<TabLayout>(R.id.tabLayout)
    val page get() = activity.supportFragmentManager.findFragmentByTag("f${pager.currentItem}")!!

    /** The texts shown on the current page, top to bottom. */
    fun texts(view: View = page.requireView()): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun screen() = (listOf("${activity.title}") + (0 until tabs.tabCount).map {
        "tab $it${if (tabs.getTabAt(it)?.icon != null) " [icon]" else ""}${if (it == pager.currentItem) " (shown)" else ""}"
    } + texts()).joinToString("\n")

    @After
    fun stop() {
        server.stop()
        stopKoin()
    }
}
