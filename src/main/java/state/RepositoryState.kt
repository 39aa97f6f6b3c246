/*
 * Holds one repository's two LiveData streams, plus an extension that subscribes a screen to them.
 */
package state

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import resource.Resource

/** What one repository reports: the status of its calls and the bodies of their answers. */
class RepositoryState {
    /**
     * Only onClear can swap these. Because it replaces them rather than resetting them, observers
     * attached earlier stay on the old objects, so a screen must observe again after a clear.
     */
    var status = MutableLiveData<Resource>()
        private set
    var data = MutableLiveData<Any>()
        private set

    /** Forgets the last result: screens that observe after this get only new ones. */
    val onClear: () -> Unit = {
        status = MutableLiveData()
        data = MutableLiveData()
    }
}

/** Attaches a typed observer to the bodies, and one to the status where given. */
@Suppress("UNCHECKED_CAST")
fun <T> RepositoryState.observe(owner: LifecycleOwner, body: Observer<T>, status: Observer<Resource>? = null) {
    // The cast is unchecked: T must match what the repository posts, or the observer fails when it
    // receives the body.
    data.observe(owner, body as Observer<Any>)
    status?.let { this.status.observe(owner, it) }
}
