package screens.profile

import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import components.ActionButton
import components.AppProgressIndicator
import components.BasicTextField
import components.Base64Image
import components.ButtonRow
import components.ErrorMessage
import components.TopLabeledItem

/**
 * Shows one of two flows: a confirm-to-disable prompt when disable is true, otherwise enrollment
 * once a QR code is present. With disable false and an empty qrCode, only the error message or
 * spinner renders.
 */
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
    var message by messageState
    var loading by loadingState
    var qrCode by qrCodeState
    var secret by secretState
    var token by tokenState
    // The error message renders above both the spinner and the form, so a failure stays visible
    // while loading is reset.
    message?.let { ErrorMessage(it) }
    if (loading) {
        AppProgressIndicator()
    } else {
        // The disable check comes first, so a filled qrCode is ignored whenever disable is true.
        if (disable) {
            Text("Are you sure you want to disable multi-factor authentication?")
            ButtonRow {
                ActionButton("Yes") {
                    MultiFactorApi().disableMultiFactor(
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
                // The token is sent exactly as typed; no length or digit check happens before
                // submit.
                BasicTextField(value = token, modifier = Modifier.width(150.dp)) { token = it }
            }
            ButtonRow {
                ActionButton("Submit") {
                    MultiFactorApi().submitMultiFactor(
                        messageState, onSuccess, loadingState, token
                    )
                }
            }
        }
    }
}
