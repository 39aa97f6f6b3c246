// Stand-in for androidx.viewbinding.ViewBinding (the view binding runtime, which Maven Central does not serve):
// the one member that hand-written bindings implement.
package androidx.viewbinding

import android.view.View

fun interface ViewBinding {
    fun getRoot(): View
}
