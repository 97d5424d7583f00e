/*
 * Renders the billing row for direct payment details. It shows the stored hint when details exist,
 * followed by an Edit link, or a lone Setup button when they don't. Both buttons call
 * showDirectDetails with the same five constructor states, so either one starts the same flow.
 */
package screens.billing

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.dp
import components.ActionButton
import components.LinkButton
import data.PaymentMethod
import payment.DirectPaymentDetails

class BillingScreenRowContent(
    private val errorMsgState: MutableState<String?>,
    private val uriHandler: UriHandler,
    private val directDetailsDelegate: MutableState<DirectPaymentDetails?>,
    private val errorMsgDelegate: MutableState<String?>,
    private val paymentMethodDelegate: MutableState<PaymentMethod>
) {
    /**
     * The composable reads directDetailsDelegate.value, a Compose MutableState, so a new value
     * (such as one loaded by the focus handler) recomposes the row and swaps Setup for Edit.
     */
    @Composable
    operator fun invoke() {
        Row(
            horizontalArrangement = Arrangement.spacedBy(15.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            directDetailsDelegate.value?.let {
                Text(it.hint)
            }
            // This tests the same state as the hint above, so the hint and Edit appear together
            // and Setup only appears alone.
            if(directDetailsDelegate.value != null) {
                LinkButton(
                    text = "Edit",
                    onClick = {
                        showDirectDetails(
                            errorMsgState,
                            uriHandler,
                            directDetailsDelegate,
                            errorMsgDelegate,
                            paymentMethodDelegate
                        )
                    }
                )
            } else {
                ActionButton(
                    label = "Setup",
                    onClick = {
                        showDirectDetails(
                            errorMsgState,
                            uriHandler,
                            directDetailsDelegate,
                            errorMsgDelegate,
                            paymentMethodDelegate
                        )
                    }
                )
            }
        }
    }

}
