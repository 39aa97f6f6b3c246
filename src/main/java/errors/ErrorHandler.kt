/*
 * Handles failed server calls and shows messages. An instance shows a message as a long toast.
 * Each companion check returns whether the error was of its kind and runs the given block only
 * when it was.
 */
package errors

import android.content.Context
import android.widget.Toast
import com.google.gson.Gson
import com.quavebex.dominos.io.models.BaseResponse
import retrofit2.HttpException
import java.io.IOException

/** Shows messages on screen; its companion sorts the errors of server calls. */
class ErrorHandler(private val context: Context) {

    fun show(message: String) = Toast.makeText(context, message, Toast.LENGTH_LONG).show()

    companion object {
        /** A 401 means the session is gone: runs the retry, which renews it first. */
        fun handleAuthError(error: Throwable, retry: () -> Unit) =
            ((error as? HttpException)?.code() == 401).also { if (it) retry() }

        /** The server could not be reached. */
        fun handleConnectionError(error: Throwable, block: () -> Unit) =
            (error is IOException).also { if (it) block() }

        /** The visible message of an HTTP error's body, else null. */
        fun getMessage(error: Throwable, context: Context): String? =
            (error as? HttpException)?.response()?.errorBody()?.string()?.let {
                // Reading the error body consumes it, so this should run once per error; malformed
                // JSON, or a body without error.visible, gives null instead of throwing.
                runCatching { Gson().fromJson(it, BaseResponse::class.java)?.error?.visible }.getOrNull()
            }
    }
}
