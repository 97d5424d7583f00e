/*
 * Runs a two-step account signup in Compose: a form for name, email and password, then a view for
 * entering an emailed confirmation code. All screen state is held in remembered MutableState
 * objects that the composable passes to top-level helper functions, which change them from
 * coroutines launched on MainScope. Setting awaitingConfirmation swaps the form for the
 * confirmation view, and working swaps the buttons for a progress indicator. After a code is
 * accepted, attemptDataLoad waits, then logs in with the same email and password and loads data.
 */
package screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

import auth.AuthUserManager
import auth.LoginManager

import components.ActionButton
import components.AppProgressIndicator
import components.ErrorMessage
import components.FormValidationException
import components.StyledPasswordField
import components.StyledTextField

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import unnamed.Logger

@Composable
fun SignupScreen(back: () -> Unit) {
    // Name, email and password outlive the form step, because the confirmation view reuses them
    // for verification and for the login afterwards.
    val name = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val pass = remember { mutableStateOf("") }
    val confirmCode = remember { mutableStateOf("") }
    // False shows the signup form and true shows the confirmation view; only submit sets it to
    // true.
    val awaitingConfirmation = remember { mutableStateOf(false) }
    // Null hides the ErrorMessage. A non-null value is shown at the top of whichever view is
    // active.
    val errorMsg = remember { mutableStateOf<String?>(null) }
    // While true, each view shows AppProgressIndicator instead of its buttons, so no second action
    // can be started until the current call ends.
    val working = remember { mutableStateOf(false) }
    // These requesters are passed to the fields as focusThis, focusBefore and focusAfter to chain
    // name, email and password.
    val nameFocusRequester = FocusRequester()
    val emailFocusRequester = FocusRequester()
    val passFocusRequester = FocusRequester()


    Row(
        modifier = Modifier.fillMaxWidth().fillMaxHeight(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        Column {
            // This weight and the trailing weight of 1 split the spare height about 41% above and
            // 59% below (0.7 / 1.7), placing the content above centre.
            Spacer(Modifier.weight(0.7f))
            // The confirmation view is wider (500 dp) than the form (350 dp) to fit its
            // instruction text.
            if (awaitingConfirmation.value) {
                Column(
                    modifier = Modifier.width(500.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.End
                ) {
                    errorMsg.value?.let { ErrorMessage(it) }
                    Text("A confirmation email was sent to ${email.value}. " +
                            "Enter the code from the email into the box below.  Then click the Confirm button.")
                    StyledTextField(
                        label = "Confirmation Code",
                        value = confirmCode.value,
                        onValueChange = { confirmCode.value = it },
                        maxLines = 1,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    if (working.value) {
                        AppProgressIndicator()
                    } else {
                        // Confirm launches a coroutine and awaits confirmAccount inside it, which
                        // keeps working set through verification, the delay and the data load.
                        ActionButton(label = "Confirm") {
                            MainScope().launch {
                                confirmAccount(working, name, email, pass, confirmCode, errorMsg)
                            }
                        }
                        ActionButton(label = "Re-send Confirmation Email") {
                            MainScope().launch {
                                resendConfirmation(errorMsg, working, name, email, pass)
                            }
                        }
                    }
                }
            } else {
                Column(
                    modifier = Modifier.width(350.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.End
                ) {
                    errorMsg.value?.let { ErrorMessage(it) }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // Clicking calls the caller's back lambda, and the Button role lets
                        // accessibility services treat this text as a button.
                        Text(
                            "< Back to Login",
                            modifier = Modifier
                                .padding(top = 30.dp)
                                .clickable {
                                    back()
                                }.semantics { role = Role.Button }
                        )
                    }
                    StyledTextField(
                        label = "Name",
                        value = name.value,
                        onValueChange = { name.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        focusThis = nameFocusRequester,
                        focusAfter = emailFocusRequester
                    )
                    StyledTextField(
                        label = "Email",
                        value = email.value,
                        onValueChange = { email.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        focusBefore = nameFocusRequester,
                        focusThis = emailFocusRequester,
                        focusAfter = passFocusRequester
                    )
                    // ImeAction.Done is used because the password is the last field in the focus
                    // chain.
                    StyledPasswordField(
                        label = "Password",
                        value = pass.value,
                        onValueChange = { pass.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        keyboardOptions = KeyboardOptions.Default.copy(
                            imeAction = ImeAction.Done
                        ),
                        focusThis = passFocusRequester,
                        focusBefore = emailFocusRequester
                    )
                    if (working.value) {
                        AppProgressIndicator()
                    } else {
                        // Unlike the confirmation buttons, submit launches its own coroutine, so
                        // the click handler calls it directly.
                        ActionButton(label = "Create Account") {
                            submit(working, errorMsg, name, email, pass, awaitingConfirmation)
                        }
                    }
                }
            }
            Spacer(Modifier.weight(1f))
        }
    }

}

private fun submit(working: MutableState<Boolean>, errorMsg: MutableState<String?>, name: MutableState<String>, email: MutableState<String>, pass: MutableState<String>, awaitingConfirmation: MutableState<Boolean>) {
    MainScope().launch {
        try {
            working.value = true
            // Clearing the message first stops an earlier failure from staying visible during a
            // retry.
            errorMsg.value = null
            AuthUserManager.initSignup(name.value, email.value, pass.value)
            // This line runs only if initSignup returns without throwing, so a failed signup keeps
            // the user on the form.
            awaitingConfirmation.value = true
        } catch (e: FormValidationException) {
            // A validation message is shown as it is. Any other exception gets a generic message
            // and is logged below.
            errorMsg.value = e.message
        } catch (e: Exception) {
            errorMsg.value = "Couldn't create user"
            // The !! cannot fail here, because errorMsg was assigned a non-null string on the line
            // above.
            Logger.error(errorMsg.value!!, e)
        } finally {
            // The finally block resets working whether the call succeeds or fails, so the buttons
            // come back either way.
            working.value = false
        }
    }

}

/**
 * Verifies the code, then logs in. A FormValidationException shows its own message, and any other
 * failure during verification shows a generic one.
 */
private suspend fun confirmAccount(working: MutableState<Boolean>, name: MutableState<String>, email: MutableState<String>, pass: MutableState<String>, confirmCode: MutableState<String>, errorMsg: MutableState<String?>) {
    try {
        working.value = true
        errorMsg.value = null
        AuthUserManager.verifyEmailAndSignup(name.value, email.value, pass.value, confirmCode.value)
        // attemptDataLoad catches its own exceptions, so a login or load failure shows its own
        // message and never reaches the catch blocks below.
        attemptDataLoad(email, pass, errorMsg)

    } catch (e: FormValidationException) {
        errorMsg.value = e.message
    } catch (e: Exception) {
        Logger.error("Trouble confirming user", e)
        errorMsg.value = "Unable to confirm user"
    } finally {
        working.value = false
    }
}


/**
 * Only the email is sent. errorMsg is not cleared first, so an earlier message stays on screen
 * after a successful re-send.
 */
private suspend fun resendConfirmation(errorMsg: MutableState<String?>, working: MutableState<Boolean>, name: MutableState<String>, email: MutableState<String>, pass: MutableState<String>) {
    try {
        working.value = true
        AuthUserManager.resendConfirmation(email = email.value)
    } catch (e: Exception) {
        Logger.error("Trouble re-sending confirmation", e)
        errorMsg.value = "Unable to re-send confirmation"
    } finally {
        working.value = false
    }
}

/**
 * Reads email and password only after the delay, so it uses whatever the states hold at that
 * moment.
 */
internal suspend fun attemptDataLoad(
    email: MutableState<String>,
    pass: MutableState<String>,
    errorMsg: MutableState<String?>
) {
    try {
        // Wait before logging in with the new account
        delay(3000)
        // Any exception from the login or data load is logged and turned into a message on the
        // screen instead of being thrown to the caller.
        LoginManager.loginAndLoadData(email.value, pass.value)
    } catch (e: Exception) {
        Logger.error("Trouble loading data for new account", e)
        errorMsg.value = "Unable to load data for new account"
    }
}
