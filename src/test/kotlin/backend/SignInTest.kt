/*
 * Tests the auth layer end to end against the temporary store that useTempStore sets up once,
 * before any test in the class runs. Each test signs up its own email address, so the tests can
 * share one store without clashing. The private reason helper runs a suspending call, requires it
 * to throw AuthException and returns that exception's reason, so each failure path is checked by
 * comparing an AuthExceptionReason. Sign-up, MFA and password reset each follow a
 * request-then-confirm order, and the emailed code is read back with lastCode.
 */
package backend

import auth.AuthException
import auth.AuthExceptionReason
import auth.AuthUserManager
import auth.LoginManager
import java.util.Base64
import javax.imageio.ImageIO
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.BeforeAll
import support.lastCode
import support.signInAndLoad
import support.signUp
import support.useTempStore
import unnamed.AppData
import unnamed.AppDataLoadState

class SignInTest {
    companion object {
        @JvmStatic @BeforeAll fun setup() = useTempStore()
    }

    private val pass = "Correct-Horse-42"

    /**
     * assertFailsWith returns the caught AuthException, so its reason can be compared directly. A
     * call that returns normally, or throws a different type, fails the test here.
     */
    private suspend fun reason(block: suspend () -> Unit) = assertFailsWith<AuthException> { block() }.reason

    @Test
    fun signUpThenSignInLoadsUserAndAllTasks() = runBlocking {
        AuthUserManager.initSignup("Ann Lee", "Ann@Example.com", pass)
        // A code that is not the emailed one is refused with INVALID_CODE, and that refusal does
        // not stop the correct code from working on the next line.
        assertEquals(AuthExceptionReason.INVALID_CODE,
            reason { AuthUserManager.verifyEmailAndSignup("Ann Lee", "Ann@Example.com", pass, "000000x") })
        // Sign-up used a mixed-case address, but lastCode is asked for the lower-case form, so the
        // code has to be recorded under that form.
        AuthUserManager.verifyEmailAndSignup("Ann Lee", "Ann@Example.com", pass, lastCode("ann@example.com"))

        signInAndLoad("ann@example.com", pass)
        assertEquals(AppDataLoadState.LOADED, AppData.loadState)
        assertEquals("Ann Lee", AppData.user.name)
        assertEquals("All Tasks", AppData.curFilter.name)
        // The new user is the only admin listed in the account data.
        assertEquals(listOf(AppData.user.id), AppData.accountData.item.admins)
    }

    @Test
    fun wrongPasswordAndUnknownEmailFail() = runBlocking {
        signUp("Bo Chan", "bo@example.com", pass)
        // A wrong password and an address with no user both give AUTH_FAILED, so the reason cannot
        // tell the two cases apart.
        assertEquals(AuthExceptionReason.AUTH_FAILED, reason { AuthUserManager.signIn("bo@example.com", "Wrong-Horse-42x") })
        assertEquals(AuthExceptionReason.AUTH_FAILED, reason { AuthUserManager.signIn("nobody@example.com", pass) })
        // An address with upper-case letters still signs in, so the email is matched without
        // regard to case.
        AuthUserManager.signIn("BO@example.com", pass)
    }

    @Test
    fun mfaSignInNeedsAVerifiedToken() = runBlocking {
        signUp("Cy Dunn", "cy@example.com", pass)
        AuthUserManager.signIn("cy@example.com", pass)
        val setup = AuthUserManager.setupMfa()
        // qrCode must be Base64 for an image that ImageIO can read. ImageIO.read returns null for
        // bytes in no known format, which assertNotNull would catch.
        assertNotNull(ImageIO.read(Base64.getDecoder().decode(setup.qrCode).inputStream()))
        // A wrong token gives false rather than an exception. Only a code derived from the
        // returned secret confirms the setup.
        assertFalse(AuthUserManager.confirmMfa("000000"))
        assertTrue(AuthUserManager.confirmMfa(Totp.code(setup.secret)))
        AuthUserManager.signOut()

        // Once MFA is confirmed, the password alone is refused with MF_TOKEN_REQUIRED.
        assertEquals(AuthExceptionReason.MF_TOKEN_REQUIRED, reason { AuthUserManager.signIn("cy@example.com", pass) })
        // verifyMfaToken is keyed by the email, here given in mixed case, and returns false for a
        // wrong token.
        assertFalse(LoginManager.verifyMfaToken("Cy@example.com", "000000"))
        assertTrue(LoginManager.verifyMfaToken("Cy@example.com", Totp.code(setup.secret)))
        AuthUserManager.signIn("cy@example.com", pass)
        // The verified token lets one sign-in through.
        assertEquals(AuthExceptionReason.MF_TOKEN_REQUIRED, reason { AuthUserManager.signIn("cy@example.com", pass) })
    }

    @Test
    fun resetPassword() = runBlocking {
        signUp("Di Ek", "di@example.com", pass)
        LoginManager.initForgotPassword("di@example.com")
        assertEquals(AuthExceptionReason.INVALID_CODE,
            reason { LoginManager.confirmForgotPassword("di@example.com", "New-Password-123", "bad") })
        // The bad code on the line above leaves the reset request usable, so the real code still
        // succeeds.
        LoginManager.confirmForgotPassword("di@example.com", "New-Password-123", lastCode("di@example.com"))
        // After the reset, the old password fails with AUTH_FAILED and only the new password signs
        // in.
        assertEquals(AuthExceptionReason.AUTH_FAILED, reason { AuthUserManager.signIn("di@example.com", pass) })
        AuthUserManager.signIn("di@example.com", "New-Password-123")
    }
}
