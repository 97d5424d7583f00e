/*
 * Handles account sign-up, password reset, multi-factor setup and sign-in, mostly by calling
 * Firebase callable functions in the us-west1 region and turning their results into booleans or
 * AuthException. Sign-up and reset each take two steps: an init call with the lowercased email,
 * then a verify call that carries the code the user entered. FormHelper checks run before the
 * network call in some methods. confirmMfa is the only method that writes shared state, setting
 * AppData.user.multiFactorEnabled.
 */
package auth

import components.FormHelper
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.functions.functions
import unnamed.AppData
import unnamed.Logger

object AuthUserManager {
    suspend fun initSignup(name: String, email: String, pass: String) {
        FormHelper.validatePersonName("Name", name, true)
        FormHelper.validateEmail("Email", email, true)
        FormHelper.validatePassword("Password", pass, true)

        Firebase.functions("us-west1")
            .httpsCallable("initSignup")(email.lowercase())
    }

    /**
     * Calls the same initSignup callable as initSignup but runs no local checks, since it has only
     * the email.
     */
    suspend fun resendConfirmation(email: String) {
        Firebase.functions("us-west1")
            .httpsCallable("initSignup")(email.lowercase())
    }

    suspend fun verifyEmailAndSignup(name: String, email: String, pass: String, code: String) {
        val resp = Firebase.functions("us-west1")
            .httpsCallable("verifyEmailAndSignup")(SignupRequest(
                name = name,
                email = email.lowercase(),
                pass = pass,
                code = code
            )
        ).data<VerifyEmailAndSignupResponse>()

        // Status 1 is the only value treated as a rejected code; any other status returns
        // normally.
        if (resp.status == 1) {
            throw (AuthException(AuthExceptionReason.INVALID_CODE, "The entered code is incorrect."))
        }
    }

    suspend fun initResetPassword(email: String) {
        Firebase.functions("us-west1")
            .httpsCallable("initResetPassword")(email.lowercase())
    }

    /**
     * Only the new password is checked locally; the email and code go straight to the callable.
     */
    suspend fun verifyAndResetPassword(email: String, pass: String, code: String) {
        FormHelper.validatePassword("Password", pass, true)

        val resp = Firebase.functions("us-west1")
            .httpsCallable("verifyAndResetPassword")(
                ResetPasswordRequest(
                    email = email.lowercase(),
                    pass = pass,
                    code = code
                )
            ).data<VerifyEmailAndSignupResponse>()

        // The reset response is decoded with the sign-up response type, so status 1 again means
        // the code was rejected.
        if (resp.status == 1) {
            throw (AuthException(AuthExceptionReason.INVALID_CODE, "The entered code is incorrect."))
        }
    }

    /**
     * With no argument, the setupMfa callable returns setup data, while confirmMfa and disableMfa
     * call the same name with a SetupMfaRequest.
     */
    suspend fun setupMfa(): SetupMfaResponse {
        return Firebase.functions("us-west1")
            .httpsCallable("setupMfa")().data<SetupMfaResponse>()
    }

    suspend fun confirmMfa(token: String): Boolean {
        val resp = Firebase.functions("us-west1")
            .httpsCallable("setupMfa")(SetupMfaRequest(
                token = token
            ))
            .data<Int>()

        // A result of 0 means the token was accepted, and only then is the shared user flag set,
        // so a false return leaves it unchanged.
        if (resp == 0) {
            AppData.user.multiFactorEnabled = true
            return true
        }

        return false
    }

    suspend fun disableMfa() {
        Firebase.functions("us-west1")
            .httpsCallable("setupMfa")(SetupMfaRequest(
                disable = true
            ))
    }

    suspend fun verifyMfToken(email: String, token: String): Boolean {
        val req = VerifyMfaRequest(
            email = email,
            token = token
        )

        val resp = Firebase.functions("us-west1")
            .httpsCallable("verifyMfa")(
                req
            ).data<Int>()

        // Any integer other than 0 gives false, for example 1 gives false.
        return resp == 0
    }

    suspend fun verifyEmailCode(email: String, code: String): Boolean {
        val req = VerifyEmailRequest(
            email = email,
            code = code
        )

        val resp = Firebase.functions("us-west1")
            .httpsCallable("verifyEmail")(
                req
            ).data<Int>()

        return resp == 0
    }

    suspend fun signIn(email: String, pass: String) {
        try {
            Firebase.auth.signInWithEmailAndPassword(email.lowercase(), pass)
        } catch (ex: Exception) {
            Logger.debug("Login failed: ${ex.message}")
            // Map known server error messages to failure reasons
            if (ex.message?.contains("MFA Token Required") == true || ex.message?.contains("JSON text did not") == true) {
                throw (AuthException(AuthExceptionReason.MF_TOKEN_REQUIRED, "Multi-factor code required"))
            } else if (ex.message?.contains("Unverified Email") == true) {
                throw (AuthException(AuthExceptionReason.EMAIL_VERIFICATION_REQUIRED, "Email verification required"))
            } else {
                throw (AuthException(AuthExceptionReason.AUTH_FAILED, "Login failed"))
            }
        }
    }

    suspend fun signOut() {
        Firebase.auth.signOut()
    }

    suspend fun changePassword(email: String, oldPass: String, newPass: String) {
        FormHelper.validatePassword("New Password", newPass, true)
        try {
            // Signing in with the old password comes before the changePassword callable, and a
            // failure in either step reaches the caller only as AUTH_FAILED.
            Firebase.auth.signInWithEmailAndPassword(email.lowercase(), oldPass)

            Firebase.functions("us-west1")
                .httpsCallable("changePassword")(newPass)
        } catch (ex: Exception) {
            Logger.debug("Failed to re-auth for password change. ${ex.message}")
            throw (AuthException(AuthExceptionReason.AUTH_FAILED, "Login failed"))
        }
    }
}
