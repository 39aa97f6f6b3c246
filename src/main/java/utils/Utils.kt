/*
 * Small UI helpers: flags read at run time, price text with an optional euro amount, and click
 * listeners.
 */
package utils

import android.content.Context
import android.os.SystemClock
import android.view.View
import androidx.annotation.StringRes
import java.util.Locale

/**
 * This is a separate object from config.FeatureFlags with the same name, so imports must pick the
 * package.
 */
object FeatureFlags {
    var addCardHidden = false
    var toppingSort = false
    var normalQuantityHidden = false

    fun hideAddCard() = addCardHidden

    fun isToppingSortEnabled() = toppingSort

    fun isNormalQuantityHidden() = normalQuantityHidden
}

object PriceFormatter {
    /** The price, with two decimals, in the given string; where a euro rate is known, the euro amount beside it. */
    fun format(context: Context, @StringRes format: Int, price: String, euroRate: Double?, hideEuro: Boolean): CharSequence {
        // Locale.US keeps a dot as the decimal mark, and a price that is not a number throws
        // NumberFormatException.
        val text = context.getString(format, "%.2f".format(Locale.US, price.toDouble()))
        // For example, price "12.5" and rate 0.5 give "12.50" inside the string, followed by "
        // (6.25 €)".
        return if (euroRate == null || hideEuro) text else text + " (%.2f €)".format(Locale.US, price.toDouble() * euroRate)
    }
}

fun View.onClick(action: () -> Unit) = setOnClickListener { action() }

/** A click within half a second of the last one handled is dropped. */
fun View.setThrottledClick(action: () -> Unit) {
    // This is kept per view, inside its own listener, so each view throttles on its own.
    var next = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        // Clicks at 1000, 1300 and 1500 ms run the first and the third, because a dropped click
        // does not push the window forward.
        if (now >= next) {
            next = now + 500
            action()
        }
    }
}
