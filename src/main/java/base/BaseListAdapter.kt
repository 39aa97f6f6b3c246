/*
 * A RecyclerView adapter over an untyped item list: subclasses build holders in createHolder, and
 * each holder's bindItem receives the item at its position.
 */
package base

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/** A list of items, each bound by the holder that createHolder makes. */
abstract class BaseListAdapter : RecyclerView.Adapter<BaseListAdapter.AbstractViewHolder>() {
    var items: List<Any?> = emptyList()
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            // Every assignment redraws all rows without diffing, even when the new list equals the
            // old one.
            field = value
            notifyDataSetChanged()
        }

    abstract fun createHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = createHolder(parent, viewType)

    override fun onBindViewHolder(holder: AbstractViewHolder, position: Int) = holder.bindItem(items[position], position)

    override fun getItemCount() = items.size

    /**
     * Keeps the binding so bindItem can reach its views, and uses the binding's root as the
     * holder's item view.
     */
    abstract class AbstractViewHolder(val binding: ViewBinding) : RecyclerView.ViewHolder(binding.getRoot()) {
        abstract fun bindItem(item: Any?, position: Int)
    }
}
