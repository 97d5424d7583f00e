/*
 * Draws a Login button as an object that can be used as a composable function. A click passes the
 * credential holders and the flags for errors, progress, MFA, email verification and the
 * forgot-password views to submit.
 */
package screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import components.ActionButton

internal class LoginButton(
  private val email: MutableState<String>,
  private val pass: MutableState<String>,
  private val errorMsg: MutableState<String?>,
  private val inProgress: MutableState<Boolean>,
  private val showMfa: MutableState<Boolean>,
  private val showEmailVerify: MutableState<Boolean>,
  private val showForgotPassLink: MutableState<Boolean>,
  private val showForgotPass: MutableState<Boolean>,
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    // Passing the holders rather than their .value lets submit both read and set the shared screen
    // state.
    ActionButton("Login") {
      submit(
        email,
        pass,
        errorMsg,
        inProgress,
        showMfa,
        showEmailVerify,
        showForgotPassLink,
        showForgotPass,
      )
    }
  }
}
