/*
 * Draws one Submit button for the email-code step as an object that can be used as a composable
 * function. A click passes the code holder and all the shared holders to confirmEmailToken.
 */
package screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import components.ActionButton

/**
 * These are the holder objects themselves, not copies of their values, so a write made through
 * them reaches every composable that reads the same holder.
 */
internal class ConfirmEmailButton(
  private val emailCode: MutableState<String>,
  private val errorMsg: MutableState<String?>,
  private val inProgress: MutableState<Boolean>,
  private val email: MutableState<String>,
  private val pass: MutableState<String>,
  private val showMfa: MutableState<Boolean>,
  private val showEmailVerify: MutableState<Boolean>,
  private val showForgotPassLink: MutableState<Boolean>,
  private val showForgotPass: MutableState<Boolean>,
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    ActionButton("Submit") {
      confirmEmailToken(
        emailCode,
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
