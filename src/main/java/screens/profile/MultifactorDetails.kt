/*
 * Shows a dialog that either confirms turning off multi-factor authentication or walks the user
 * through enrolling in it. MultiFactorDetails owns five pieces of Compose state and passes them to
 * the private content composable, which reads them to decide what to draw. submitMultiFactor and
 * disableMultiFactor write to that same state from coroutines on the main scope. On first
 * composition a launched effect fetches setup data and fills in the QR code and secret. Failures
 * in any of the three requests are logged and shown as a message, and each request clears loading
 * in its finally block.
 */
package screens.profile

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import auth.AuthUserManager
import components.ActionButton
import components.AppProgressIndicator
import components.BasicTextField
import components.Base64Image
import components.ButtonRow
import components.DialogCard
import components.ErrorMessage
import components.FormColumn
import components.TopLabeledItem
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import unnamed.Logger

@Composable
private fun multiFactorDetailsContent(
    disable: Boolean,
    messageState: MutableState<String?>,
    loadingState: MutableState<Boolean>,
    onSuccess: () -> Unit,
    onCancel: () -> Unit,
    qrCodeState: MutableState<String>,
    secretState: MutableState<String>,
    tokenState: MutableState<String>
) {
    // Delegating to the passed-in states means reads here subscribe to the caller's state, and the
    // token write in the text field updates the parent's value directly.
    var message by messageState
    var loading by loadingState
    var qrCode by qrCodeState
    var secret by secretState
    var token by tokenState
    // The message is drawn before the loading check, so it stays visible both while the spinner
    // shows and after it.
    message?.let { ErrorMessage(it) }
    if (loading) {
        AppProgressIndicator()
    } else {
        // The disable branch does not look at the QR code, and when disable is false and qrCode is
        // still empty, because setup is pending or failed, nothing is drawn below the message.
        if (disable) {
            Text("Are you sure you want to disable multi-factor authentication?")
            ButtonRow {
                ActionButton("Yes") {
                    disableMultiFactor(
                        messageState, onSuccess, loadingState
                    )
                }
                ActionButton("No") {
                    onCancel()
                }
            }
        } else if (qrCode.isNotEmpty()) {
            Text("Use the qr code or the setup key below to add Melvero to your authenticator app.  Then enter and submit the token provided by your authenticator app.")
            Base64Image(
                qrCode,
                modifier = Modifier.width(150.dp),
            )
            Text("Setup key:")
            Text(secret)
            TopLabeledItem(label = "Authenticator Code") {
                BasicTextField(value = token, modifier = Modifier.width(150.dp)) { token = it }
            }
            ButtonRow {
                ActionButton("Submit") {
                    submitMultiFactor(
                        messageState, onSuccess, loadingState, tokenState
                    )
                }
            }
        }
    }
}

@Composable
fun MultiFactorDetails(disable: Boolean, onSuccess: () -> Unit, onCancel: () -> Unit) {
    // These states are remembered in this composable so they survive recomposition, and they are
    // shared by the content and both request functions.
    val qrCode = remember { mutableStateOf("") }
    val secret = remember { mutableStateOf("") }
    val token = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }

    DialogCard(
        onClose = { onCancel() }) {
        FormColumn(modifier = Modifier.padding(20.dp)) {
            multiFactorDetailsContent(
                disable = disable,
                messageState = message,
                loadingState = loading,
                onSuccess = onSuccess,
                onCancel = onCancel,
                qrCodeState = qrCode,
                secretState = secret,
                tokenState = token
            )
        }
    }
    // Keyed on a constant, this effect runs once when the dialog enters composition and is
    // cancelled if the dialog leaves composition.
    LaunchedEffect(true) {
        try {
            loading.value = true
            val res = AuthUserManager.setupMfa()
            qrCode.value = res.qrCode
            secret.value = res.secret
        } catch (e: Exception) {
            Logger.error("Trouble setting up mfa settings", e)
            message.value = "There was a problem loading multi-factor settings"
        } finally {
            loading.value = false
        }
    }
}

/**
 * Reads token.value inside the coroutine, so the code submitted is whatever the text field holds
 * when the request starts.
 */
fun submitMultiFactor(
    message: MutableState<String?>,
    onSuccess: () -> Unit,
    loading: MutableState<Boolean>,
    token: MutableState<String>
) {
    // Clearing the message first removes any earlier error before the new attempt runs.
    message.value = null
    MainScope().launch {
        try {
            loading.value = true

            // A false result means the server rejected the code and is shown as "Invalid code",
            // while a thrown exception gets a separate message, so the user can tell the two cases
            // apart.
            if (AuthUserManager.confirmMfa(token.value)) {
                onSuccess()
            } else {
                message.value = "Invalid code"
            }
        } catch (e: Exception) {
            Logger.error("Unable to verify code", e)
            message.value = "Unable to verify code"
        } finally {
            loading.value = false
        }
    }
}

/**
 * onSuccess is called only if disableMfa returns without throwing; otherwise the dialog stays open
 * and shows the error.
 */
fun disableMultiFactor(
    message: MutableState<String?>,
    onSuccess: () -> Unit,
    loading: MutableState<Boolean>
) {
    message.value = null
    MainScope().launch {
        try {
            loading.value = true
            AuthUserManager.disableMfa()
            onSuccess()
        } catch (e: Exception) {
            Logger.error("Unable to disable multi-factor", e)
            message.value = "Unable to disable multi-factor"
        } finally {
            loading.value = false
        }
    }
}
