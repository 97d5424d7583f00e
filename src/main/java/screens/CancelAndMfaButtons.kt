/*
 * Draws the two buttons for the multi-factor step as an object that can be used as a composable
 * function. Cancel clears the error and hides that step using the shared state holders. Submit
 * passes the token holder and every other holder to confirmMfaToken.
 */
package screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import components.ActionButton

internal class CancelAndMfaButtons(
  private val errorMsg: MutableState<String?>,
  private val showMfa: MutableState<Boolean>,
  private val mfaToken: MutableState<String>,
  private val inProgress: MutableState<Boolean>,
  private val email: MutableState<String>,
  private val pass: MutableState<String>,
  private val showEmailVerify: MutableState<Boolean>,
  private val showForgotPassLink: MutableState<Boolean>,
  private val showForgotPass: MutableState<Boolean>,
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    // Cancel changes only errorMsg and showMfa, so the typed token and the credentials stay in
    // their holders.
    ActionButton("Cancel") {
      errorMsg.value = null
      showMfa.value = false
    }
    ActionButton("Submit") {
      confirmMfaToken(
        mfaToken,
        errorMsg,
        inProgress,
        email,
        pass,
        showMfa,
        showEmailVerify,
        showForgotPassLink,
        showForgotPass,
      )
    }
  }
}
