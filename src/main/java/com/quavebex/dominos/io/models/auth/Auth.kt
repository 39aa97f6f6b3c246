/*
 * Answer types for session renewal, which AuthRepo builds locally, and for consent requests.
 */
package com.quavebex.dominos.io.models.auth

import com.quavebex.dominos.io.models.BaseResponse

open class AuthResponse : BaseResponse()

/** The end of a session renewal: the function to run again, or that the user must sign in. */
class AutoSignInResponse(val function: () -> Unit, override val needsManualLogin: Boolean) : AuthResponse()

/** A consent saved for its case; a refused one has an error and the cases that can be given. */
class ConsentResponse(val case: String? = null, val options: List<String>? = null) : BaseResponse() {
    /**
     * Null when the server sent no options, false when it sent an empty list.
     */
    fun hasOptions(): Boolean? = options?.isNotEmpty()
}
