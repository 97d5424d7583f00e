/*
 * Finishes signup with the emailed code, then loads data with the same credentials, reporting
 * failures through errorMsg.
 */
package screens

import androidx.compose.runtime.MutableState

import auth.AuthException
import auth.AuthUserManager

import unnamed.Logger

suspend fun signupVerifyEmail(working: MutableState<Boolean>, name: MutableState<String>, email: MutableState<String>, pass: MutableState<String>, confirmCode: MutableState<String>, errorMsg: MutableState<String?>) {
    try {
        working.value = true

        AuthUserManager.verifyEmailAndSignup(
            name.value,
            email.value,
            pass.value,
            confirmCode.value
        )

        // Reached only if verification succeeded; exceptions thrown here fall into the same
        // handlers.
        attemptDataLoad(email, pass, errorMsg)
    } catch (e: AuthException) {
        Logger.error("Trouble signing up", e)

        errorMsg.value = e.message
    } catch (e: Exception) {
        Logger.error("Trouble signing up", e)

        errorMsg.value = "Unable to confirm email.  Be sure you entered the correct code."
    } finally {
        working.value = false
    }
}
