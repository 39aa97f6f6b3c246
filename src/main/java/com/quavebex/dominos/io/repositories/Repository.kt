/*
 * Shared plumbing for the server repositories: subclasses map an action to an Api call, execute
 * sends it with send, and the outcome lands in state. Status carries the action, so observers of a
 * repository that serves several actions can tell which one finished.
 */
package com.quavebex.dominos.io.repositories

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.quavebex.dominos.io.Api
import resource.Resource
import resource.Status
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import state.RepositoryState

private val main = Handler(Looper.getMainLooper())

/** Sends the call; its body, or its HTTP or connection error, comes back on the main thread. */
fun <T> Call<T>.send(ok: (T?) -> Unit, failed: (Throwable) -> Unit) = enqueue(object : Callback<T> {
    override fun onResponse(call: Call<T>, response: Response<T>) {
        // Non-2xx answers become HttpException; a 2xx answer may still have a null body.
        main.post { if (response.isSuccessful) ok(response.body()) else failed(HttpException(response)) }
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        main.post { failed(t) }
    }
})

/** Runs actions on the server and reports LOADING, then the body and SUCCESS, or FAILED, on its state. */
abstract class Repository(protected val api: Api) {
    val state = RepositoryState()

    protected abstract fun call(action: Any): Call<*>

    open fun execute(context: Context, action: Any) {
        state.status.value = Resource(Status.LOADING, action)
        call(action).send({ done(action, it) }, { failed(action, it) })
    }

    protected open fun done(action: Any, body: Any?) {
        // A null body keeps the previous data. The body is stored before SUCCESS, so it is already
        // in place when the status changes.
        body?.let { state.data.value = it }
        state.status.value = Resource(Status.SUCCESS, action)
    }

    protected open fun failed(action: Any, error: Throwable) {
        state.status.value = Resource(Status.FAILED, action, error)
    }
}
