package screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Enter-key handler for the MFA code field; it submits the typed token with the login states the
 * confirm step may change.
 */
internal class ConfirmMfaOnEnter(
    private val mfaToken: MutableState<String>,
    private val errorMsg: MutableState<String?>,
    private val inProgress: MutableState<Boolean>,
    private val email: MutableState<String>,
    private val pass: MutableState<String>,
    private val showMfa: MutableState<Boolean>,
    private val showEmailVerify: MutableState<Boolean>,
    private val showForgotPassLink: MutableState<Boolean>,
    private val showForgotPass: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (event.key == Key.Enter) {
            if (event.type == KeyEventType.KeyUp) confirmMfaToken(
                mfaToken,
                errorMsg,
                inProgress,
                email,
                pass,
                showMfa,
                showEmailVerify,
                showForgotPassLink,
                showForgotPass
            )
            // The token is submitted on the key's release only, and both the press and the release
            // are consumed here; any other key returns false so normal text entry still reaches
            // the field.
            return true
        }
        return false
    }
}
