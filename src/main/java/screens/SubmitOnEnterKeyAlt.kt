package screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Same Enter-to-submit behaviour as SubmitOnEnterKey, but the first field is called username. Its
 * value still fills submit's first argument.
 */
internal class SubmitOnEnterKeyAlt(
  private val username: MutableState<String>,
  private val pass: MutableState<String>,
  private val errorMsg: MutableState<String?>,
  private val inProgress: MutableState<Boolean>,
  private val showMfa: MutableState<Boolean>,
  private val showEmailVerify: MutableState<Boolean>,
  private val showForgotPassLink: MutableState<Boolean>,
  private val showForgotPass: MutableState<Boolean>,
) : (KeyEvent) -> Boolean {

  override fun invoke(event: KeyEvent): Boolean =
    when (event.key) {
      Key.Enter -> {
        if (event.type == KeyEventType.KeyUp) submit(
          username,
          pass,
          errorMsg,
          inProgress,
          showMfa,
          showEmailVerify,
          showForgotPassLink,
          showForgotPass,
        )
        // Enter submits on its release only, and both the press and the release are consumed;
        // every other key returns false so typing works normally.
        true
      }
      else -> {
        false
      }
    }
}
