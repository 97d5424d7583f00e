/*
 * Renders a password-change form whose fields read and write MutableState holders supplied by the
 * caller, so the typed passwords, the modified flag and the message outlive recomposition. Editing
 * either field sets the modified flag and stores the text, and Submit passes all four states and
 * onSuccess to submit.
 */
package screens.profile

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import components.ActionButton
import components.BasicPasswordField
import components.ButtonRow
import components.ErrorMessage
import components.LeftLabeledItem

/**
 * Holds no state of its own; callers render it by calling the instance, through the operator
 * invoke below.
 */
class PasswordChangeDetailsContent(
    private val messageState: MutableState<String?>,
    private val oldPassState: MutableState<String>,
    private val modifiedState: MutableState<Boolean>,
    private val newPassState: MutableState<String>,
    private val onSuccess: () -> Unit
) {

    @Composable
    operator fun invoke() {
        // The error banner shows only while messageState is non-null; setting it to null hides it.
        messageState.value?.let { ErrorMessage(message = it) }
        LeftLabeledItem(label = "Old Password") {
            PasswordOldPassContent(
                oldPassState = oldPassState,
                modifiedState = modifiedState
            )
        }
        LeftLabeledItem(label = "New Password") {
            // Each edit marks the form as modified before storing the new text.
            BasicPasswordField(
                modifier = Modifier.width(300.dp),
                value = newPassState.value,
                onValueChange = {
                    modifiedState.value = true
                    newPassState.value = it
                }
            )
        }
        ButtonRow {
            ActionButton(
                label = "Submit",
                onClick = {
                    submit(
                        message = messageState,
                        onSuccess = onSuccess,
                        oldPass = oldPassState,
                        newPass = newPassState,
                        modified = modifiedState
                    )
                }
            )
        }
    }

}

/**
 * Behaves like the new-password field, including setting the modified flag on every edit.
 */
@Composable
private fun PasswordOldPassContent(oldPassState: MutableState<String>, modifiedState: MutableState<Boolean>) {
    BasicPasswordField(
        modifier = Modifier.width(300.dp),
        value = oldPassState.value,
        onValueChange = {
            modifiedState.value = true
            oldPassState.value = it
        }
    )
}
