/*
 * Starts the EveryPay form for a result, so the calling fragment's onActivityResult receives the
 * answer.
 */
package addcard

import android.content.Intent
import androidx.fragment.app.Fragment
import stubs.EveryPayFormActivity

class AddCardViewModel {
    /** Opens EveryPay's card form; its answer comes back to the fragment for request code 25. */
    fun launchCardAdd(fragment: Fragment) =
        fragment.startActivityForResult(Intent(fragment.requireContext(), EveryPayFormActivity::class.java), 25)
}
