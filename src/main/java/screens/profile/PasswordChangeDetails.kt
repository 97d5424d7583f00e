/*
 * Shows a dialog for entering an old and a new password and sends them to LoginManager when the
 * confirm button is pressed. The composable keeps four remembered states and hands them to submit.
 * Submit runs the change in a coroutine and then either calls onSuccess or writes an error text
 * into the message state, which the dialog shows below the fields.
 */
package screens.profile

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import auth.AuthException
import auth.AuthExceptionReason
import auth.LoginManager
import components.BasicPasswordField
import components.ButtonConfirm
import components.DialogCard
import components.ErrorText
import components.FormColumn
import components.FormField
import components.FormValidationException
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import unnamed.Logger

/**
 * Display details for changing a password
 *
 * @param onSuccess Called when password modification is successful
 * @param onCancel Cancels the password change
 */
@Composable
fun PasswordChangeDetails(onSuccess: () -> Unit, onCancel: () -> Unit) {
    val oldPass = remember { mutableStateOf("") }
    val newPass = remember { mutableStateOf("") }
    // Becomes true only when the old password is edited, and is reset to false after a successful
    // change.
    val modified = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }

    DialogCard(
        onClose = { onCancel() },
    ) {
        FormColumn {
            FormField("Old Password", false) {
                BasicPasswordField(
                    value = oldPass.value,
                    onValueChange = {
                        modified.value = true
                        oldPass.value = it
                    },
                    modifier = Modifier.width(300.dp),
                )
            }

            FormField("New Password", false) {
                BasicPasswordField(
                    value = newPass.value,
                    onValueChange = { newPass.value = it },
                    modifier = Modifier.width(300.dp),
                )
            }

            // Message stays null until a submit fails, so no error row is drawn before then.
            message.value?.let {
                ErrorText(it)
            }

            ButtonConfirm({
                submit(message, onSuccess, oldPass, newPass, modified)
            })
        }
    }
}

internal fun submit(
    message: MutableState<String?>,
    onSuccess: () -> Unit,
    oldPass: MutableState<String>,
    newPass: MutableState<String>,
    modified: MutableState<Boolean>
) {
    // Clearing the message first hides an earlier error while the new attempt runs.
    message.value = null

    // Launching returns at once, and the password values are read only when the coroutine runs.
    MainScope().launch {
        try {
            LoginManager.changePassword(oldPass.value, newPass.value)
            modified.value = false
            onSuccess()
        } catch (e: FormValidationException) {
            message.value = e.message
        } catch (e: AuthException) {
            // AUTH_FAILED is mapped to a fixed text, while any other reason shows the exception's
            // own message.
            if (e.reason == AuthExceptionReason.AUTH_FAILED) message.value = "Wrong old password"
            else message.value = e.message

        } catch (e: Exception) {
            // Any other failure is logged with its cause, but the user sees only a generic text.
            Logger.error("Unable to change password", e)
            message.value = "Unable to change password"
        }
    }
}
