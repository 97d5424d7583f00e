/*
 * Delegates password reset, sign-in, MFA and email checks to AuthUserManager; sign-in and cache
 * restore also load AppData and set the title bar's signed-in flag. Loading errors are logged, not
 * thrown, so the flag is set even when loading fails.
 */
package auth

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import unnamed.AppData
import unnamed.Logger
import unnamed.TitleBarController

object LoginManager {

    suspend fun tryLoadingFromCache() {
        Logger.debug( "Attempting to load cached data")

        // An existing Firebase current user skips credentials; otherwise AppData is told login is
        // required.
        if (Firebase.auth.currentUser != null) {
            loadData()
            TitleBarController.signedIn.value = true
        } else AppData.loginRequired()
    }

    suspend fun initForgotPassword(email: String) {
        AuthUserManager.initResetPassword(email)
    }

    suspend fun confirmForgotPassword(email: String, pass: String, code: String) {
        AuthUserManager.verifyAndResetPassword(email, pass, code)
    }

    suspend fun loginAndLoadData(email: String, pass: String) {
        // If signIn throws, the exception reaches the caller and nothing is loaded or flagged.
        AuthUserManager.signIn(email, pass)

        loadData()
        TitleBarController.signedIn.value = true
    }

    suspend fun verifyMfaToken(email: String, token: String): Boolean {
        return AuthUserManager.verifyMfToken(email, token)
    }

    suspend fun verifyEmailCode(email: String, code: String): Boolean {
        return AuthUserManager.verifyEmailCode(email, code)
    }

    private suspend fun loadData() {
        try {
            AppData.load()
        } catch (e: Exception) {
            Logger.error("Problem trying to load data", e)
        }
    }

    suspend fun logout(message: String? = null) {
        // The signed-in flag is cleared before data sync disconnects and AuthUserManager signs
        // out.
        TitleBarController.signedIn.value = false
        AppData.loginRequired(message)
        AppData.disconnectDataSync()
        AuthUserManager.signOut()
    }

    suspend fun changePassword(oldPass: String, newPass: String) {
        // The email comes from AppData's loaded user, so data must already be loaded.
        AuthUserManager.changePassword(AppData.user.email, oldPass, newPass)
    }
}
