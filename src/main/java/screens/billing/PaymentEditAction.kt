/*
 * Fetches an edit-payment URL from PaymentManager and opens it, or sets an error message if either
 * step throws.
 */
package screens.billing

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.UriHandler
import payment.PaymentManager
import unnamed.AppData

class PaymentEditAction(
    private val uriHandler: UriHandler,
    private val errorMsgDelegate: MutableState<String?>,
    private val waitingDelegate: MutableState<Boolean>
) {
    suspend fun run() {
        try {
            val url = PaymentManager.initEditPayment()

            uriHandler.openUri(url)
        } catch(e: Exception) {
            e.printStackTrace()
            errorMsgDelegate.value = "There's been a problem connecting with our payment system."
        } finally {
            // This is in finally, so the waiting flag and dialog clear on success and failure
            // alike.
            waitingDelegate.value = false
            AppData.hideDialog()
        }
    }
}
