/*
 * Renders the two buttons of the forgot-password form using state holders shared with the rest of
 * the screen. Cancel clears any error and hides the form, while Change Password passes all the
 * state to confirmForgotPassword, the same call the Enter key handler makes.
 */
package screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import components.ActionButton

internal class LoginActionButtons(
    private val errorMsg: MutableState<String?>,
    private val showForgotPass: MutableState<Boolean>,
    private val inProgress: MutableState<Boolean>,
    private val email: MutableState<String>,
    private val newPass: MutableState<String>,
    private val changePassCode: MutableState<String>,
    private val pass: MutableState<String>,
    private val showForgotPassLink: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        ActionButton("Cancel") {
            // The error is cleared before the form is hidden so that a message from the form does
            // not remain in the state.
            errorMsg.value = null
            showForgotPass.value = false
        }
        ActionButton("Change Password") {
            confirmForgotPassword(
                errorMsg,
                inProgress,
                email,
                newPass,
                changePassCode,
                pass,
                showForgotPass,
                showForgotPassLink
            )
        }
    }
}
