package screens.billing

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.UriHandler
import components.ActionButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PaymentMethodDetailsOpenAction ( private val onOpen: () -> Unit,
                                       private val uriHandler: UriHandler,
                                       private val waitingDelegate: MutableState<Boolean>,
                                       private val errorMsgDelegate: MutableState<String?>) {


    @Composable
    fun Content() {
        ActionButton(label = "Got it. Continue") {

            // Set before the launch so the button shows the waiting state at once;
            // PaymentEditAction receives this state and the error state to report back.
            waitingDelegate.value = true
            onOpen()

            // Runs off the UI thread on a new scope not tied to this composable, so leaving the
            // screen does not cancel the open.
            CoroutineScope(Dispatchers.Default).launch {
                PaymentEditAction(uriHandler, errorMsgDelegate, waitingDelegate).run()
            }
        }
    }

}
