/*
 * Fields that any server answer may carry; an answer counts as failed when it has an error.
 */
package com.quavebex.dominos.io.models

class ErrorMessage(val visible: String? = null)

/** What every answer of the server can carry besides its own fields. */
open class BaseResponse {
    val error: ErrorMessage? = null
    open val needsManualLogin = false
    val needsAutoLogin = false
    val containsError get() = error != null
}
