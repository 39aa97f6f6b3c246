/*
 * Builds a plain bottom sheet whose four texts come from its arguments, and reports button taps as
 * Rx streams. create is the only path that fills those arguments, and onCreateView reads them back
 * under the same keys. Whoever shows the sheet subscribes to the two streams and acts on the
 * choice.
 */
package com.quavebex.dominos.ui.main.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** A bottom sheet with a title, a message and two buttons: cancel emits on confirmClicks, delete on dismissClicks. */
class GenericBottomDialog : BottomSheetDialogFragment() {
    /**
     * A PublishSubject replays nothing, so a subscriber sees only taps made after it subscribed;
     * this one always carries true.
     */
    private val confirms = PublishSubject.create<Boolean>()
    private val dismisses = PublishSubject.create<Unit>()

    fun confirmClicks(): Observable<Boolean> = confirms

    fun dismissClicks(): Observable<Unit> = dismisses

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Throws if the sheet was made without arguments, which is what happens when create is
        // bypassed.
        val args = requireArguments()
        return LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = args.getString("title") })
            addView(TextView(context).apply { text = args.getString("message") })
            addView(Button(context).apply {
                text = args.getString("cancel")
                // The emit comes before dismiss, so listeners hear the choice even though the
                // sheet then closes; closing by back or by swipe emits on neither stream.
                setOnClickListener { confirms.onNext(true); dismiss() }
            })
            addView(Button(context).apply {
                text = args.getString("delete")
                setOnClickListener { dismisses.onNext(Unit); dismiss() }
            })
        }
    }

    companion object {
        /**
         * The fixed tag lets other code find a shown sheet again through its fragment manager.
         */
        fun tag() = "GenericBottomDialog"

        fun create(title: String, message: String, buttonCancelText: String, buttonDeleteText: String) =
            GenericBottomDialog().apply {
                // These keys must match the ones onCreateView reads.
                arguments = Bundle().apply {
                    putString("title", title)
                    putString("message", message)
                    putString("cancel", buttonCancelText)
                    putString("delete", buttonDeleteText)
                }
            }
    }
}
