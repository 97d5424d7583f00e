/*
 * Shows a billing screen that displays a progress indicator until the account data has been
 * refreshed, then shows a trial notice, payment options, a direct-payment row and a platform row.
 * A launched effect copies fields from the account into remembered state and fetches direct
 * payment details only when the payment method has a customer id. The direct-payment dialog is
 * opened through AppData.showDialog. Its open action registers a focus handler under the
 * "BillingScreen" key and hands that handler the screen's own state objects. Load failures go into
 * one shared error state, which is shown at the top of the form.
 */
package screens.billing

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.dp
import components.AppFormatter
import components.AppProgressIndicator
import components.ButtonRow
import components.DialogCard
import components.ErrorMessage
import components.FormColumn
import components.Notice
import components.TopLabeledItem
import data.Account
import data.PaymentMethod
import payment.DirectPaymentDetails
import payment.PaymentManager
import unnamed.AppData
import unnamed.Logger

@Composable
fun BillingScreen() {
    // Gates the whole form: until the launched effect sets this last, only the progress indicator
    // renders, so no field shows the default empty PaymentMethod.
    val loaded = remember { mutableStateOf(false) }
    // store here so we get update
    val paymentMethod = remember { mutableStateOf(PaymentMethod()) }
    val directDetails = remember { mutableStateOf<DirectPaymentDetails?>(null) }

    val inTrial = remember { mutableStateOf(false) }
    // Stays 0 until the effect copies nextPayDate, and is shown through formatDateSeconds.
    val paymentDate = remember { mutableStateOf(0L) }
    val userIsAdmin = remember { mutableStateOf(false) }
    val uriHandler = LocalUriHandler.current

    // Remembered, so the instance passed to BillingScreenRowContent (and on to the payment dialog)
    // is the one this screen reads.
    val errorMsgState = remember { mutableStateOf<String?>(null) }
    // remember hands back the same state object, so errorMsg and errorMsgState are one instance,
    // and an error written by loadDirectDetails shows up here.
    val errorMsg = remember { errorMsgState }
    if (!loaded.value) {
        AppProgressIndicator()
    }
    else {
        FormColumn {
            errorMsg.value?.let {
                ErrorMessage(it)
            }

            // Outside a trial no notice is shown; inside one, the wording depends on whether
            // payment is already set up.
            if (inTrial.value) {
                if (paymentMethod.value.isPaymentSetup()) {
                    Notice("Your account is currently in a free trial.  Your first payment date will be ${AppFormatter.formatDateSeconds(paymentDate.value)}.")
                }
                else {
                    Notice("Your account is currently in a free trial.  You'll need to setup payment details before ${AppFormatter.formatDateSeconds(paymentDate.value)} in order to avoid service interruption.")
                }
            }
            PaymentOptionsText()

            TopLabeledItem(modifier = Modifier.padding(vertical = 20.dp), label = "Direct Payment") {
                // The call returns a function, which is invoked at once inside the labeled item's
                // slot.
                BillingScreenRowContent(
                    errorMsgState,
                    uriHandler,
                    directDetails,
                    errorMsg,
                    paymentMethod
                )()
            }
            PlatformRow(paymentMethod.value)
        }
    }
    // Keyed on a constant, so this runs once per entry into composition; verifyFreshness runs
    // first so the fields below are read from refreshed account data.
    LaunchedEffect(true) {
        AppData.accountData.verifyFreshness()
        (AppData.accountData.item as Account).let {
            inTrial.value = it.inTrial
            paymentDate.value = it.nextPayDate
            userIsAdmin.value = it.admins.contains(AppData.user.id)
            // A missing payment method becomes an empty PaymentMethod, so later reads of
            // customerId and isPaymentSetup need no null checks.
            paymentMethod.value = it.paymentMethod ?: PaymentMethod()
        }
        println("***************** Loaded paymentMethod with appleTransId ${paymentMethod.value.appleTransId}")
        // Without a customer id, directDetails stays null and no fetch is made.
        if (paymentMethod.value.customerId != null) {
            loadDirectDetails(directDetails, errorMsg)
        }
        loaded.value = true
    }
    // The effect is keyed on a constant, so it is set up once per entry into composition and its
    // dispose block runs when the screen leaves composition, removing the focus handler.
    DisposableEffect(true) {
        BillingScreenFocusDisposable()
    }
}

/**
 * Dialog that explains the redirect to the website; waiting drives the button row's loading state
 * and is shared with the open action, which also gets the callback and the error state.
 */
@Composable
fun PaymentMethodDetails(
    errorMsgState: MutableState<String?>,
    uriHandler: UriHandler,
    onOpen: () -> Unit
) {

    val waiting = remember {
        mutableStateOf(false)
    }
    val errorMsg = remember { errorMsgState }
    DialogCard(
        width = 400.dp,
        marginTop = 100.dp,
        onClose = {
            AppData.hideDialog()
        }
        ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("We're going to take you to our website to edit your payment details.\n\nAfter you're done, you can return here.")
            ButtonRow(loading = waiting.value) {
                PaymentMethodDetailsOpenAction(
                    onOpen,
                    uriHandler,
                    waiting,
                    errorMsg
                ).Content()
            }
        }
    }

}



/**
 * Any exception is logged and turned into a user-facing message rather than rethrown, so the
 * caller's effect still reaches loaded = true; on failure directDetails keeps its previous value.
 */
internal suspend fun loadDirectDetails(
    directDetails: MutableState<DirectPaymentDetails?>,
    errorMsg: MutableState<String?>
) {
    try {
        directDetails.value = PaymentManager.retrievePaymentDetails()
    }
    catch (e: Exception) {
        Logger.error("Couldn't get payment method", e)
        errorMsg.value = "Unable to get current payment method"
    }

}

fun showDirectDetails(
    errorMsgState: MutableState<String?>,
    uriHandler: UriHandler,
    directDetails: MutableState<DirectPaymentDetails?>,
    errorMsg: MutableState<String?>,
    paymentMethod: MutableState<PaymentMethod>
) {

    AppData.showDialog {
        // Remembered inside the dialog content so one lambda instance survives recomposition;
        // invoking it registers a focus handler built from the screen's detail, error and
        // payment-method states.
        val onOpen = remember {
            {
                AppData.addFocusHandler("BillingScreen", BillingScreenFocusHandler(directDetails, errorMsg, paymentMethod))
            }
        }
        PaymentMethodDetails(
            errorMsgState,
            uriHandler,
            onOpen
        )

    }
}
