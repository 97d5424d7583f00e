/*
 * Tests that a signed-in user can add a user to their account only after the account has payment
 * data, and that the added user must verify their email before signing in. StubStore.write edits
 * the account record directly to supply that payment data. The new user's code is read back with
 * lastCode under the lower-case address.
 */
package backend

import auth.AuthException
import auth.AuthExceptionReason
import auth.AuthUserManager
import auth.LoginManager
import data.User
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.StubStore
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import org.junit.jupiter.api.BeforeAll
import support.lastCode
import support.signUp
import support.useTempStore
import unnamed.AppData
import unnamed.UserManager

class UsersTest {
    companion object {
        @JvmStatic @BeforeAll fun setup() = useTempStore()
    }

    private val pass = "Correct-Horse-42"

    @Test
    fun createUserNeedsPaymentAndTheNewUserVerifiesTheEmail() = runBlocking {
        signUp("Kim Lu", "kim@example.com", pass)
        AuthUserManager.signIn("kim@example.com", pass)
        // A local function builds a fresh User for each call, with account and authUser empty.
        fun newUser() = User(name = "Max Ng", email = "Max@example.com", account = "", authUser = "")
        // Without payment data, createUser throws an exception whose message must mention Payment.
        val refused = assertFailsWith<Exception> { UserManager.createUser(newUser(), pass, false) }
        assertTrue(refused.message!!.contains("Payment"))

        // Only a test may give an account a payment method.
        val accountId = Firebase.auth.currentUser!!.getIdTokenResult(true).claims["a"] as String
        // The a claim from a refreshed token names the account that the payment data is written
        // to.
        StubStore.write { update("accounts", accountId, buildJsonObject { putJsonObject("pm") { put("c", "test-customer") } }) }
        UserManager.createUser(newUser(), pass, false)
        // relUserData lists only the new user, not the signed-in one.
        assertEquals(listOf("Max Ng"), AppData.relUserData.items.map { it.name })
        AuthUserManager.signOut()

        // Signing in before the email is verified fails with EMAIL_VERIFICATION_REQUIRED.
        val unverified = assertFailsWith<AuthException> { AuthUserManager.signIn("max@example.com", pass) }
        assertEquals(AuthExceptionReason.EMAIL_VERIFICATION_REQUIRED, unverified.reason)
        // verifyEmailCode returns true for the code sent at creation, and it accepts the
        // mixed-case address.
        assertTrue(LoginManager.verifyEmailCode("Max@example.com", lastCode("max@example.com")))
        AuthUserManager.signIn("max@example.com", pass)
    }
}
