package screens.billing

import androidx.compose.runtime.MutableState
import data.Account
import data.PaymentMethod
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import payment.DirectPaymentDetails
import unnamed.AppData
import unnamed.AppFocusHandler

class BillingScreenFocusHandler(
    private val directDetailsDelegate: MutableState<DirectPaymentDetails?>,
    private val errorMsgDelegate: MutableState<String?>,
    private val paymentMethodDelegate: MutableState<PaymentMethod>
): AppFocusHandler {
    override fun onFocusGained() {
        //When the user comes back to this screen, we check if their payment method has changed.
        CoroutineScope(Dispatchers.Default).launch {
            loadDirectDetails(directDetailsDelegate, errorMsgDelegate)
            //If the payment method changed, we store it on the account.
            if(paymentMethodDelegate.value.methodId != directDetailsDelegate.value!!.methodId) {
                paymentMethodDelegate.value = (
                    paymentMethodDelegate.value
                        .copy(methodId = directDetailsDelegate.value!!.methodId)
                )
                (AppData.accountData.item as Account).paymentMethod = paymentMethodDelegate.value
                // Once the changed method is stored, the handler unregisters itself, so later
                // focus returns skip the reload.
                AppData.removeFocusHandler("BillingScreen")
            }
        }
    }

    override fun onFocusLost() {
        //Don't care about this one.
    }
}
