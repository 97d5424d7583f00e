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
 * Holds no state of its own; every field is owned by the caller, so the same instance can be
 * re-invoked across recompositions without losing input.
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
        // The error banner appears only while messageState is non-null, so clearing it to null
        // hides it.
        messageState.value?.let { ErrorMessage(message = it) }
        LeftLabeledItem(title = "Old Password") {
            PasswordOldPassContent(
                oldPassState = oldPassState,
                modifiedState = modifiedState
            )
        }
        LeftLabeledItem(title = "New Password") {
            // Typing marks the form as modified before storing the text, matching how the
            // old-password field updates modifiedState.
            BasicPasswordField(
                modifier = Modifier.width(300.dp),
                passState = newPassState.value,
                onPassChange = {
                    modifiedState.value = true
                    newPassState.value = it
                }
            )
        }
        ButtonRow {
            ActionButton(
                text = "Submit",
                onClick = {
                    submit(
                        messageState = messageState,
                        onSuccess = onSuccess,
                        oldPassState = oldPassState,
                        newPassState = newPassState,
                        modifiedState = modifiedState
                    )
                }
            )
        }
    }

}
