/*
 * Renders the sign-in screen and runs its flows: password login, an authenticator-code check, an
 * emailed-code check, a password reset and a switch to sign-up. LoginScreen holds all state as
 * remembered MutableState objects and passes them to plain helper functions. Those helpers either
 * build key handlers and button rows or run the LoginManager calls. Each action launches a
 * coroutine on MainScope that clears errorMsg, sets inProgress, waits for LoginManager and then
 * flips the show flags, and those flags decide which form the next composition draws. Both code
 * checks, when the code is valid, call submit again with the stored email and password, so a login
 * that needs a second step finishes through the same path as the first attempt.
 */
package screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import auth.AuthException
import auth.AuthExceptionReason
import auth.LoginManager
import components.ButtonRow
import components.FormValidationException
import components.StyledPasswordField
import components.StyledTextField
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import unnamed.AppData
import unnamed.Logger
import unnamed.appPlatform

@Composable
fun LoginScreen() {
    // Field values and mode flags are remembered, so they survive recomposition and are lost only
    // when LoginScreen leaves the composition.
    val email = remember { mutableStateOf("") }
    val pass = remember { mutableStateOf("") }
    // Starts with AppData.loginMessage so a message set elsewhere shows on first display; remember
    // reads it once, so later changes to AppData.loginMessage do not appear here.
    val errorMsg = remember { mutableStateOf<String?>(AppData.loginMessage) }
    // One requester serves whichever password field is on screen: Password in the login form or
    // New Password in the reset form, each reached from the field above it by Tab or the Next
    // action.
    val passFocusRequester = FocusRequester()
    val showSignup = remember { mutableStateOf(false) }
    // changePassCode holds the emailed reset code and newPass (below) the replacement password;
    // both are used only by the reset form.
    val changePassCode = remember { mutableStateOf("") }
    val showMfa = remember { mutableStateOf(false) }
    val mfaToken = remember { mutableStateOf("") }
    val showEmailVerify = remember { mutableStateOf(false) }
    val emailCode = remember { mutableStateOf("") }
    // Raised only by a failed login in submit, and lowered by a successful login, a started reset
    // or a confirmed reset.
    val showForgotPassLink = remember { mutableStateOf(false) }
    val showForgotPass = remember { mutableStateOf(false) }
    val newPass = remember { mutableStateOf("") }
    // Set true at the start of every LoginManager call and back to false in its finally block;
    // each ButtonRow receives it.
    val inProgress = remember { mutableStateOf(false) }
    // Text inside the forms defaults to bodyLarge in the onBackground colour unless it sets its
    // own style.
    CompositionLocalProvider(LocalTextStyle provides MaterialTheme.typography.bodyLarge.copy(color = MaterialTheme.colorScheme.onBackground)) {
    // Sign-up replaces the whole login layout, and its callback clears showSignup to come back.
    // LoginScreen stays composed meanwhile, so the typed email and the other state are still there
    // on return.
    if (showSignup.value)
        SignupScreen({showSignup.value = false})
    else
    Row(modifier = Modifier.fillMaxWidth().fillMaxHeight(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
        Column(modifier = Modifier.width(400.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            // With the weight-1 spacer at the bottom, this splits the spare height 0.7 to 1, so
            // the form sits above centre. For example, 170dp of spare height gives 70dp above and
            // 100dp below.
            Spacer(Modifier.weight(0.7f))
            // errorMsg serves as a status line: it shows failures and also the success note after
            // a password reset; null hides it.
            errorMsg.value?.let { Text(it, modifier = Modifier.padding(bottom = 10.dp)) }
            // Fields fill this 300dp column, and the button rows and links line up on its right
            // edge with 10dp between items.
            Column(modifier = Modifier.width(300.dp), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.End) {
                // The branches are checked in this order, so the reset form wins over the MFA and
                // email-code forms if several flags are set. The login form shows only when all
                // three flags are false.
                if (showForgotPass.value) {
                    // Shows the email typed in the login form; this form has no email field, so
                    // the reset always targets that address.
                    Text("If there's a matching account, we sent a confirmation code to ${email.value}.\n\nEnter the code here with your new password.")
                    // Both the Next action and Tab move focus to the New Password field.
                    StyledTextField(
                        "Code",
                        changePassCode.value, { changePassCode.value = it },
                        keyboardActions = KeyboardActions(onNext = {
                            passFocusRequester.requestFocus()
                        }), keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Next),
                        modifier = Modifier.fillMaxWidth().onPreviewKeyEvent(codeFieldKeyHandler(passFocusRequester))
                    )
                    // Autocorrect is off, and both the Done action and the Enter key handler
                    // confirm the reset.
                    StyledPasswordField(
                        "New Password", newPass.value, { newPass.value = it },
                        KeyboardActions(onDone = {
                            confirmForgotPassword(errorMsg, inProgress, email, newPass, changePassCode, pass, showForgotPass, showForgotPassLink)
                        }), KeyboardOptions.Default.copy(autoCorrectEnabled = false, imeAction = ImeAction.Done),
                        modifier = Modifier.fillMaxWidth().focusRequester(passFocusRequester)
                            .onPreviewKeyEvent(newPassFieldKeyHandler(errorMsg, inProgress, email, newPass, changePassCode, pass, showForgotPass, showForgotPassLink))
                    )
                    // Cancel only hides this form. initForgotPassword has already cleared
                    // showForgotPassLink, so the Forgot Password link stays hidden until another
                    // login fails.
                    ButtonRow(inProgress.value, Arrangement.SpaceBetween, forgotPasswordButtons(errorMsg, showForgotPass, inProgress, email, newPass, changePassCode, pass, showForgotPassLink))
                } else if (showMfa.value) {
                    // No keyboardActions is set on this field, so the code is submitted through
                    // the Enter key handler or the Submit button.
                    Text("Enter the code from your authenticator app and submit.")
                    StyledTextField(
                        "Authenticator Code",
                        mfaToken.value, { mfaToken.value = it },
                        keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Next),
                        modifier = Modifier.fillMaxWidth()
                            .onPreviewKeyEvent(mfaTokenFieldKeyHandler(mfaToken, errorMsg, inProgress, email, pass, showMfa, showEmailVerify, showForgotPassLink, showForgotPass))
                    )
                    // Cancel returns to the login form but keeps mfaToken, so the old code is
                    // still filled in if the form opens again.
                    ButtonRow(inProgress.value, Arrangement.SpaceBetween, mfaButtons(errorMsg, showMfa, mfaToken, inProgress, email, pass, showEmailVerify, showForgotPassLink, showForgotPass))
                } else if (showEmailVerify.value) {
                    // The emailed code is checked for the address in email, and a valid code then
                    // reruns the login with the stored password.
                    Text("We emailed you a code.\nEnter the code below and submit.")
                    StyledTextField(
                        "Verification Code",
                        emailCode.value, { emailCode.value = it },
                        keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Next),
                        modifier = Modifier.fillMaxWidth()
                            .onPreviewKeyEvent(emailVerifyFieldKeyHandler(emailCode, email, pass, errorMsg, inProgress, showMfa, showEmailVerify, showForgotPassLink, showForgotPass))
                    )
                    // There is only a Submit button, with ButtonRow's default arrangement. The
                    // form stays until a login after a valid code clears showEmailVerify. If that
                    // login asks for an authenticator code instead, the MFA form shows, because
                    // its branch is checked earlier.
                    ButtonRow(inProgress.value, content = emailVerifyButtons(emailCode, errorMsg, inProgress, email, pass, showMfa, showEmailVerify, showForgotPassLink, showForgotPass))
                } else {
                    // The email field moves focus to Password through the Next action or through
                    // Tab.
                    StyledTextField(
                        "Email",
                        email.value, { email.value = it },
                        keyboardActions = KeyboardActions(onNext = {
                            passFocusRequester.requestFocus() }),
                        keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Next),
                        modifier = Modifier.fillMaxWidth()
                            .onPreviewKeyEvent(emailFieldKeyHandler(passFocusRequester))
                    )
                    // Autocorrect is off for the password, and the Done action and Enter both call
                    // submit.
                    StyledPasswordField(
                        "Password", pass.value, { pass.value = it },
                        KeyboardActions(onDone = {
                            submit(email, pass, errorMsg, inProgress, showMfa, showEmailVerify, showForgotPassLink, showForgotPass)
                        }), KeyboardOptions.Default.copy(autoCorrectEnabled = false, imeAction = ImeAction.Done),
                        modifier = Modifier.fillMaxWidth().focusRequester(passFocusRequester)
                            .onPreviewKeyEvent(passwordFieldKeyHandler(email, pass, errorMsg, inProgress, showMfa, showEmailVerify, showForgotPassLink, showForgotPass))
                    )
                    // The single Login button sits at the right edge.
                    ButtonRow(inProgress.value, Arrangement.End, loginButtons(email, pass, errorMsg, inProgress, showMfa, showEmailVerify, showForgotPassLink, showForgotPass))
                    Spacer(Modifier.height(30.dp))
                    // The link also needs a non-empty email, because initForgotPassword sends
                    // email.value as it is.
                    if (showForgotPassLink.value && email.value.isNotEmpty())
                        Text("Forgot Password", modifier = Modifier.padding(bottom = 10.dp)
                            .clickable { initForgotPassword(errorMsg, inProgress, email, showForgotPass, showForgotPassLink) }
                            .semantics { role = Role.Button }, color = MaterialTheme.colorScheme.onBackground)
                    // The sign-up link appears only where appPlatform.allowsSignup() returns true.
                    if (appPlatform.allowsSignup())
                        Text("Create New Account", modifier = Modifier
                            .clickable { showSignup.value = true }
                            .semantics{role = Role.Button}, color = MaterialTheme.colorScheme.onBackground)
                }
            }
            Spacer(Modifier.weight(1f))
        }
    }
    }
}

/**
 * Matches only the release of the given key. Enter actions use this so they fire once, when the
 * key is let go; their handlers also consume the press, so Enter never reaches the (multi-line)
 * field as a new line.
 */
private fun isKeyUp(event: KeyEvent, key: Key): Boolean =
    event.key == key && event.type == KeyEventType.KeyUp

// Tab moves focus from the code field to the new password field
private fun codeFieldKeyHandler(passFocusRequester: FocusRequester): (KeyEvent) -> Boolean = {
    if (it.key == Key.Tab && it.type == KeyEventType.KeyDown) {
        passFocusRequester.requestFocus()
        true
    } else false
}

// Enter confirms the password reset
private fun newPassFieldKeyHandler(
    errorMsg: MutableState<String?>,
    inProgress: MutableState<Boolean>,
    email: MutableState<String>,
    newPass: MutableState<String>,
    changePassCode: MutableState<String>,
    pass: MutableState<String>,
    showForgotPass: MutableState<Boolean>,
    showForgotPassLink: MutableState<Boolean>
): (KeyEvent) -> Boolean = {
    if (isKeyUp(it, Key.Enter)) {
        confirmForgotPassword(errorMsg, inProgress, email, newPass, changePassCode, pass, showForgotPass, showForgotPassLink)
        true
    } else it.key == Key.Enter
}

/**
 * Returns a lambda instead of drawing the buttons at once; the clicks read the state objects when
 * they happen, so they always see the current field values.
 */
private fun forgotPasswordButtons(
    errorMsg: MutableState<String?>,
    showForgotPass: MutableState<Boolean>,
    inProgress: MutableState<Boolean>,
    email: MutableState<String>,
    newPass: MutableState<String>,
    changePassCode: MutableState<String>,
    pass: MutableState<String>,
    showForgotPassLink: MutableState<Boolean>
): @Composable () -> Unit = {
    Button(onClick = {
        errorMsg.value = null
        showForgotPass.value = false
    }) { Text("Cancel") }
    Button(onClick = {
        confirmForgotPassword(errorMsg, inProgress, email, newPass, changePassCode, pass, showForgotPass, showForgotPassLink)
    }) { Text("Submit") }
}

// Enter submits the authenticator code
private fun mfaTokenFieldKeyHandler(
    mfaToken: MutableState<String>,
    errorMsg: MutableState<String?>,
    inProgress: MutableState<Boolean>,
    email: MutableState<String>,
    pass: MutableState<String>,
    showMfa: MutableState<Boolean>,
    showEmailVerify: MutableState<Boolean>,
    showForgotPassLink: MutableState<Boolean>,
    showForgotPass: MutableState<Boolean>
): (KeyEvent) -> Boolean = {
    if (isKeyUp(it, Key.Enter)) {
        confirmMfaToken(mfaToken, errorMsg, inProgress, email, pass, showMfa, showEmailVerify, showForgotPassLink, showForgotPass)
        true
    } else it.key == Key.Enter
}

/**
 * Same pattern as the reset buttons: Cancel clears the message and closes the form, and Submit
 * calls confirmMfaToken.
 */
private fun mfaButtons(
    errorMsg: MutableState<String?>,
    showMfa: MutableState<Boolean>,
    mfaToken: MutableState<String>,
    inProgress: MutableState<Boolean>,
    email: MutableState<String>,
    pass: MutableState<String>,
    showEmailVerify: MutableState<Boolean>,
    showForgotPassLink: MutableState<Boolean>,
    showForgotPass: MutableState<Boolean>
): @Composable () -> Unit = {
    Button(onClick = {
        errorMsg.value = null
        showMfa.value = false
    }) { Text("Cancel") }
    Button(onClick = {
        confirmMfaToken(mfaToken, errorMsg, inProgress, email, pass, showMfa, showEmailVerify, showForgotPassLink, showForgotPass)
    }) { Text("Submit") }
}

// Enter submits the emailed code
private fun emailVerifyFieldKeyHandler(
    emailCode: MutableState<String>,
    email: MutableState<String>,
    pass: MutableState<String>,
    errorMsg: MutableState<String?>,
    inProgress: MutableState<Boolean>,
    showMfa: MutableState<Boolean>,
    showEmailVerify: MutableState<Boolean>,
    showForgotPassLink: MutableState<Boolean>,
    showForgotPass: MutableState<Boolean>
): (KeyEvent) -> Boolean = {
    if (isKeyUp(it, Key.Enter)) {
        // Enter runs the same code check as the Submit button, which logs in once the code is
        // accepted.
        confirmEmailToken(emailCode, errorMsg, inProgress, email, pass, showMfa, showEmailVerify, showForgotPassLink, showForgotPass)
        true
    } else it.key == Key.Enter
}

/**
 * Unlike the other rows, this one has only a Submit button, which calls confirmEmailToken.
 */
private fun emailVerifyButtons(
    emailCode: MutableState<String>,
    errorMsg: MutableState<String?>,
    inProgress: MutableState<Boolean>,
    email: MutableState<String>,
    pass: MutableState<String>,
    showMfa: MutableState<Boolean>,
    showEmailVerify: MutableState<Boolean>,
    showForgotPassLink: MutableState<Boolean>,
    showForgotPass: MutableState<Boolean>
): @Composable () -> Unit = {
    Button(onClick = {
        confirmEmailToken(emailCode, errorMsg, inProgress, email, pass, showMfa, showEmailVerify, showForgotPassLink, showForgotPass)
    }) { Text("Submit") }
}

// Tab moves focus from the email field to the password field
private fun emailFieldKeyHandler(passFocusRequester: FocusRequester): (KeyEvent) -> Boolean = {
    if (it.key == Key.Tab && it.type == KeyEventType.KeyDown) {
        passFocusRequester.requestFocus()
        true
    } else false
}

// Enter submits the login
private fun passwordFieldKeyHandler(
    email: MutableState<String>,
    pass: MutableState<String>,
    errorMsg: MutableState<String?>,
    inProgress: MutableState<Boolean>,
    showMfa: MutableState<Boolean>,
    showEmailVerify: MutableState<Boolean>,
    showForgotPassLink: MutableState<Boolean>,
    showForgotPass: MutableState<Boolean>
): (KeyEvent) -> Boolean = {
    if (isKeyUp(it, Key.Enter)) {
        submit(email, pass, errorMsg, inProgress, showMfa, showEmailVerify, showForgotPassLink, showForgotPass)
        true
    } else it.key == Key.Enter
}

/**
 * The Login button calls the same submit as the Done action and Enter on the password field.
 */
private fun loginButtons(
    email: MutableState<String>,
    pass: MutableState<String>,
    errorMsg: MutableState<String?>,
    inProgress: MutableState<Boolean>,
    showMfa: MutableState<Boolean>,
    showEmailVerify: MutableState<Boolean>,
    showForgotPassLink: MutableState<Boolean>,
    showForgotPass: MutableState<Boolean>
): @Composable () -> Unit = {
    Button(onClick = {
        submit(email, pass, errorMsg, inProgress, showMfa, showEmailVerify, showForgotPassLink, showForgotPass)
    }) { Text("Login") }
}

/**
 * Checks the fields locally, then logs in on the main scope. A success closes every extra form and
 * the reset link. An AuthException that asks for an authenticator or emailed code opens that form
 * with no error text. Any other AuthException shows its message and reveals the Forgot Password
 * link.
 */
internal fun submit(
    email: MutableState<String>,
    pass: MutableState<String>,
    errorMsg: MutableState<String?>,
    inProgress: MutableState<Boolean>,
    showMfa: MutableState<Boolean>,
    showEmailVerify: MutableState<Boolean>,
    showForgotPassLink: MutableState<Boolean>,
    showForgotPass: MutableState<Boolean>
) {
    // Checked before any coroutine starts. For example, a filled email with an empty password sets
    // this message at once, and inProgress never changes.
    if (email.value.isEmpty() || pass.value.isEmpty())
        errorMsg.value = "Enter an email and password."
    else MainScope().launch {
        try {
            // The old message is cleared first, so a stale error does not stay on screen while the
            // call runs.
            errorMsg.value = null
            inProgress.value = true
            // The coroutine suspends here; the flag resets below run only if this call returns
            // without throwing.
            LoginManager.loginAndLoadData(email.value, pass.value)
            showMfa.value = false
            showEmailVerify.value = false
            showForgotPassLink.value = false
            showForgotPass.value = false
        } catch (e: AuthException) {
            when (e.reason) {
                // errorMsg stays null here, having been cleared above, so the new form appears
                // with no error line.
                AuthExceptionReason.MF_TOKEN_REQUIRED -> showMfa.value = true
                AuthExceptionReason.EMAIL_VERIFICATION_REQUIRED -> showEmailVerify.value = true
                else -> {
                    errorMsg.value = e.message
                    // Any other auth failure shows the server's message and offers a reset; the
                    // link still needs a non-empty email to appear.
                    showForgotPassLink.value = true
                }
            }
        } catch (e: Exception) {
            // Errors that are not auth errors show a generic message, and the full exception goes
            // only to the log.
            errorMsg.value = "Unexpected problem logging in"
            Logger.error("Failed login", e)
        } finally {
            // Runs on every outcome, so the button row never stays busy after a failure.
            inProgress.value = false
        }
    }
}

/**
 * Checks the authenticator code for the current email. If it is valid, the full login runs again
 * through submit; if it is not, the MFA form stays open with an "Invalid Code" message.
 */
internal fun confirmMfaToken(
    mfaToken: MutableState<String>,
    errorMsg: MutableState<String?>,
    inProgress: MutableState<Boolean>,
    email: MutableState<String>,
    pass: MutableState<String>,
    showMfa: MutableState<Boolean>,
    showEmailVerify: MutableState<Boolean>,
    showForgotPassLink: MutableState<Boolean>,
    showForgotPass: MutableState<Boolean>
) {
    // An empty code returns silently: no message is shown and inProgress is not set.
    if (mfaToken.value.isEmpty()) return
    MainScope().launch {
        try {
            errorMsg.value = null
            inProgress.value = true
            val valid = LoginManager.verifyMfaToken(email.value, mfaToken.value)
            // submit launches its own coroutine and returns at once, so this finally clears
            // inProgress before that login starts and sets it again. submit also reports an empty
            // password and any error from the second login.
            if (valid) submit(
                email,
                pass,
                errorMsg,
                inProgress,
                showMfa,
                showEmailVerify,
                showForgotPassLink,
                showForgotPass
            )
            else errorMsg.value = "Invalid Code"
        } catch (e: Exception) {
            errorMsg.value = "Unexpected problem logging in"
            Logger.error("Failed login", e)
        } finally {
            inProgress.value = false
        }
    }
}

/**
 * Follows the same steps as confirmMfaToken, but checks the emailed verification code.
 */
internal fun confirmEmailToken(
    emailCode: MutableState<String>,
    errorMsg: MutableState<String?>,
    inProgress: MutableState<Boolean>,
    email: MutableState<String>,
    pass: MutableState<String>,
    showMfa: MutableState<Boolean>,
    showEmailVerify: MutableState<Boolean>,
    showForgotPassLink: MutableState<Boolean>,
    showForgotPass: MutableState<Boolean>
) {
    // As with the authenticator code, an empty value does nothing and shows no message.
    if (emailCode.value.isEmpty()) return
    MainScope().launch {
        try {
            errorMsg.value = null
            inProgress.value = true
            // The code is checked against the email currently in the email state, which the user
            // cannot edit while this form is shown.
            val valid = LoginManager.verifyEmailCode(email.value, emailCode.value)
            if (valid) submit(
                email,
                pass,
                errorMsg,
                inProgress,
                showMfa,
                showEmailVerify,
                showForgotPassLink,
                showForgotPass
            )
            else errorMsg.value = "Invalid Code"
        } catch (e: Exception) {
            errorMsg.value = "Unexpected problem logging in"
            Logger.error("Failed login", e)
        } finally {
            inProgress.value = false
        }
    }
}

/**
 * Asks for a reset code to be sent to email.value. This function does no empty check itself; its
 * only caller is the link, which shows only when the email is non-empty.
 */
internal fun initForgotPassword(
    errorMsg: MutableState<String?>,
    inProgress: MutableState<Boolean>,
    email: MutableState<String>,
    showForgotPass: MutableState<Boolean>,
    showForgotPassLink: MutableState<Boolean>
) {
    MainScope().launch {
        try {
            errorMsg.value = null
            inProgress.value = true
            // The flags change only after this call returns, so a failure leaves the login form
            // and its link as they were.
            LoginManager.initForgotPassword(email.value)
            showForgotPass.value = true
            showForgotPassLink.value = false
        } catch (e: FormValidationException) {
            errorMsg.value = e.message
        } catch (e: Exception) {
            // Other failures show the address in the message and log the exception.
            errorMsg.value = "Unable to reset password for ${email.value}"
            Logger.error("Failed to init forgot password", e)
        } finally {
            inProgress.value = false
        }
    }
}

/**
 * Sends the email, new password and code to LoginManager with no local checks; any rejection comes
 * back as one of the exceptions caught below.
 */
internal fun confirmForgotPassword(
    errorMsg: MutableState<String?>,
    inProgress: MutableState<Boolean>,
    email: MutableState<String>,
    newPass: MutableState<String>,
    changePassCode: MutableState<String>,
    pass: MutableState<String>,
    showForgotPass: MutableState<Boolean>,
    showForgotPassLink: MutableState<Boolean>
) {
    MainScope().launch {
        try {
            errorMsg.value = null
            inProgress.value = true
            LoginManager.confirmForgotPassword(email.value, newPass.value, changePassCode.value)
            // The new password is copied into the login form's password field, so the user can
            // press Login straight away. No login happens automatically.
            pass.value = newPass.value
            showForgotPass.value = false
            showForgotPassLink.value = false
            // The success note goes through errorMsg, because that is the only status line the
            // screen draws.
            errorMsg.value = "Your password has been changed successfully."
        } catch (e: FormValidationException) {
            errorMsg.value = e.message
        } catch (e: AuthException) {
            // Auth failures are shown to the user and also logged, while validation failures above
            // are only shown.
            errorMsg.value = e.message
            Logger.error("Failed to confirm password reset", e)
        } catch (e: Exception) {
            // Any other failure shows a generic message and logs the exception.
            errorMsg.value = "Unexpected problem setting new password"
            Logger.error("Failed to confirm password reset", e)
        } finally {
            inProgress.value = false
        }
    }
}
