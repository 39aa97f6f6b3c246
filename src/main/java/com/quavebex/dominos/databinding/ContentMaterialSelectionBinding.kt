/*
 * A hand-written view binding for the content_material_selection layout: inflate inflates it and
 * looks up each child by id, and the fields then give direct access to those views.
 */
package com.quavebex.dominos.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.quavebex.dominos.R

class ContentMaterialSelectionBinding(
    private val root: View,
    val title: TextView,
    val toggleButton: View,
    val materialRecycler: RecyclerView,
    val selections: TextView,
    val arrow: View,
    val hint: TextView,
    val priceText: TextView
) : ViewBinding {
    override fun getRoot() = root

    companion object {
        /**
         * Each view is found by id under the inflated view. Because the parameters are non-null, a
         * layout lacking one of these ids makes the constructor throw.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            inflater.inflate(R.layout.content_material_selection, parent, attachToParent).let {
                ContentMaterialSelectionBinding(
                    it, it.findViewById(R.id.title), it.findViewById(R.id.toggleButton),
                    it.findViewById(R.id.materialRecycler), it.findViewById(R.id.selections),
                    it.findViewById(R.id.arrow), it.findViewById(R.id.hint), it.findViewById(R.id.priceText)
                )
            }
    }
}
