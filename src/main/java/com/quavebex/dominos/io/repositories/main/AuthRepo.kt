/*
 * Holds the renewal action and its repository. The outcome always arrives in state.data as an
 * AutoSignInResponse, except after a connection error, which ends in FAILED.
 */
package com.quavebex.dominos.io.repositories.main

import android.content.Context
import android.content.SharedPreferences
import com.quavebex.dominos.io.Api
import com.quavebex.dominos.io.models.auth.AutoSignInResponse
import com.quavebex.dominos.io.repositories.Repository
import retrofit2.HttpException

class AuthAction(val function: () -> Unit)

/**
 * Renews the session with the stored refresh token and answers with the action's function; without a refresh
 * token, or when the server refuses it, the user must sign in.
 */
class AuthRepo(api: Api, private val session: SharedPreferences) : Repository(api) {
    override fun call(action: Any) = api.renew(mapOf("refreshToken" to session.getString("refresh", null)))

    override fun execute(context: Context, action: Any) {
        // Without a refresh token no request is made and no LOADING is reported; the answer goes
        // straight to manual sign-in.
        if (session.getString("refresh", null).isNullOrEmpty()) done(action, null) else super.execute(context, action)
    }

    override fun done(action: Any, body: Any?) {
        // The new token is saved under the key the Api interceptor reads, so requests sent after
        // this carry it.
        val token = (body as Map<*, *>?)?.get("token") as String?
        token?.let { session.edit().putString("token", it).apply() }
        super.done(action, AutoSignInResponse((action as AuthAction).function, token == null))
    }

    /**
     * A non-2xx refusal by the server means signing in again; only connection errors end in
     * FAILED.
     */
    override fun failed(action: Any, error: Throwable) =
        if (error is HttpException) done(action, null) else super.failed(action, error)
}
