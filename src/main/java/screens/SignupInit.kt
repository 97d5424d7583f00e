/*
 * Starts signup from the form's state: clears the old error, flags work in progress and submits
 * the details, showing validation messages; other exceptions propagate after the working flag
 * resets.
 */
package screens

import androidx.compose.runtime.MutableState

import auth.AuthUserManager

import components.FormValidationException

suspend fun signupInit(errorMsg: MutableState<String?>, working: MutableState<Boolean>, name: MutableState<String>, email: MutableState<String>, pass: MutableState<String>) {
    try {
        errorMsg.value = null

        working.value = true

        AuthUserManager.initSignup(name.value, email.value, pass.value)
    } catch (e: FormValidationException) {
        errorMsg.value = e.message
    } finally {
        // Runs after success or any exception, so the form is never left marked busy.
        working.value = false
    }
}
