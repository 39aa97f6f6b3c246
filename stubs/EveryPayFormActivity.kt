// Stand-in for the EveryPay SDK's card form (a payment provider's SDK, not served here): a card number field
// and a save button that answers RESULT_OK with an EveryPayResponse whose token is made from the number.
package stubs

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.quavebex.dominos.R
import com.quavebex.dominos.ui.main.payment.everyPay.EveryPayResponse
import java.util.UUID

class EveryPayFormActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val number = EditText(this).apply {
            setHint(R.string.card_number)
            inputType = InputType.TYPE_CLASS_NUMBER
        }
        val save = Button(this).apply { setText(R.string.save) }
        save.setOnClickListener {
            val digits = number.text.toString()
            val token = "${digits.takeLast(4)}-${UUID.randomUUID()}"
            setResult(RESULT_OK, Intent().putExtra("everypay_response", EveryPayResponse(digits.isNotEmpty(), token)))
            finish()
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(number)
            addView(save)
        })
    }
}
