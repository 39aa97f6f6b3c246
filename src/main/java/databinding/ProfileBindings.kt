/*
 * Hand-written view bindings for the profile layouts. Each inflate inflates one layout, looks up
 * its named views by id, and keeps them for the screen to use. If a view id is missing from the
 * layout, the non-null constructor parameter fails at once, during inflate.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.quavebex.dominos.R

class ProfileBinding(private val root: View, val tabLayout: TabLayout, val viewPager: ViewPager2) : ViewBinding {
    override fun getRoot() = root

    companion object {
        /**
         * When attachToParent is true, LayoutInflater returns the parent itself, so the parent
         * becomes the root and the id lookups start from it.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            inflater.inflate(R.layout.profile, parent, attachToParent).let {
                ProfileBinding(it, it.findViewById(R.id.tabLayout), it.findViewById(R.id.viewPager))
            }
    }
}

class ProfileCardsBinding(
    private val root: View,
    val cardsRecycler: RecyclerView,
    val addCardButton: Button,
    val cardsContainer: View,
    val emptyState: TextView
) : ViewBinding {
    override fun getRoot() = root

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            inflater.inflate(R.layout.profile_cards, parent, attachToParent).let {
                ProfileCardsBinding(
                    it, it.findViewById(R.id.cardsRecycler), it.findViewById(R.id.addCardButton),
                    it.findViewById(R.id.cardsContainer), it.findViewById(R.id.emptyState)
                )
            }
    }
}
