package screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Enter-key handler for the forgot-password form; it forwards the same states the Change Password
 * button passes, so both paths run one confirm step.
 */
internal class ConfirmForgotPasswordOnEnter(
    private val errorMsg: MutableState<String?>,
    private val inProgress: MutableState<Boolean>,
    private val email: MutableState<String>,
    private val newPass: MutableState<String>,
    private val changePassCode: MutableState<String>,
    private val pass: MutableState<String>,
    private val showForgotPass: MutableState<Boolean>,
    private val showForgotPassLink: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (event.key == Key.Enter) {
            if (event.type == KeyEventType.KeyUp) confirmForgotPassword(
                errorMsg,
                inProgress,
                email,
                newPass,
                changePassCode,
                pass,
                showForgotPass,
                showForgotPassLink
            )
            // The confirm runs on the key's release only; returning true consumes both the press and
            // the release so Enter is not handled again. Other keys return false and pass on.
            return true
        }
        return false
    }
}
