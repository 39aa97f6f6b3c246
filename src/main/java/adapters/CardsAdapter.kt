/*
 * Lists saved cards in rows built in code and reports taps as streams: a row tap emits its card on
 * selectClicks, and a tap on its delete button emits it on deleteRequests. submitCards hands the
 * list to BaseListAdapter, which redraws every row.
 */
package adapters

import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import base.BaseListAdapter
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.creditCard.CreditCard
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** Saved cards, each with its last digits, expiry and a delete control. */
class CardsAdapter : BaseListAdapter() {
    /**
     * PublishSubject keeps no history, so only subscribers present at the tap receive the card.
     */
    private val selects = PublishSubject.create<CreditCard>()
    private val deletes = PublishSubject.create<CreditCard>()

    fun selectClicks(): Observable<CreditCard> = selects

    fun deleteRequests(): Observable<CreditCard> = deletes

    fun submitCards(cards: List<CreditCard?>) {
        items = cards
    }

    override fun createHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder {
        // Width 0 with weight 1 and WRAP_CONTENT height (-2) lets the label take all the space the
        // button leaves in the horizontal row.
        val label = TextView(parent.context).apply { layoutParams = LinearLayout.LayoutParams(0, -2, 1f) }
        val delete = Button(parent.context).apply { setText(R.string.delete) }
        val row = LinearLayout(parent.context).apply {
            addView(label)
            addView(delete)
        }
        return object : AbstractViewHolder(ViewBinding { row }) {
            override fun bindItem(item: Any?, position: Int) {
                // Listeners are set again on every bind, so a recycled row reports the card now
                // bound to it. A null item leaves the label empty, and its taps emit nothing.
                val card = item as CreditCard?
                label.text = card?.run { row.context.getString(R.string.card, lastDigit, expirationMonth, expirationYear) }
                row.setOnClickListener { card?.let(selects::onNext) }
                delete.setOnClickListener { card?.let(deletes::onNext) }
            }
        }
    }
}
