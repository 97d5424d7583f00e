package screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Key handler that submits the login form when Enter is pressed, passing the same shared state the
 * Login button uses.
 */
internal class SubmitOnEnterKey(
  private val email: MutableState<String>,
  private val pass: MutableState<String>,
  private val errorMsg: MutableState<String?>,
  private val inProgress: MutableState<Boolean>,
  private val showMfa: MutableState<Boolean>,
  private val showEmailVerify: MutableState<Boolean>,
  private val showForgotPassLink: MutableState<Boolean>,
  private val showForgotPass: MutableState<Boolean>,
) : (KeyEvent) -> Boolean {
  override fun invoke(event: KeyEvent): Boolean =
    if (event.key == Key.Enter) {
      if (event.type == KeyEventType.KeyUp) submit(
        email,
        pass,
        errorMsg,
        inProgress,
        showMfa,
        showEmailVerify,
        showForgotPassLink,
        showForgotPass,
      )
      // Submits on the key's release only; returning true consumes both the press and the release
      // so Enter is not also handled elsewhere. Every other key returns false and passes on.
      true
    } else {
      false
    }
}
