/*
 * UI tests that run the real App inside a Compose test host with TestProxy, covering signup, a
 * failed login, password reset, the authenticator and emailed-code sign-in steps, the Enter key
 * handlers, a restored session and the message dialog. Each class's init calls useTempStore, which
 * points the stubs.data property at a fresh temp file before anything reads the store. Tests that
 * need an account call signedUp and edit its auth doc with updateAuth before startApp. They then
 * drive the screens by label and button text and wait on AppData.loadState.
 */
package start

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import backend.Accounts
import backend.Totp
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.SessionStore
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.StubStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotEquals
import kotlin.test.assertTrue
import screens.ConfirmForgotPasswordOnEnter
import screens.ConfirmMfaOnEnter
import screens.SubmitOnEnterKey
import screens.SubmitOnEnterKeyAlt
import support.TestProxy
import support.lastCode
import support.signUp
import support.useTempStore
import support.waitUntil
import theme.AppTheme
import unnamed.App
import unnamed.AppData
import unnamed.AppDataLoadState
import unnamed.TitleBarController

// Each job runs through the real App and screens, with the stub backend behind them. One class per job, so each
// starts with a fresh JVM, store and sign-in.

private const val EMAIL = "ann@example.com"
private const val PASS = "Secret12345Abcde"

@OptIn(ExperimentalTestApi::class)
private fun ComposeUiTest.startApp() {
    // TestProxy reports Windows and an 800 by 1280 dp screen, and its handler setters do nothing.
    setContent { AppTheme(useDarkTheme = false) { App(TestProxy()) } }
    // Waits until the app has chosen between the login screen and a restored session, so later
    // lookups find a screen that has settled.
    waitUntil(timeoutMillis = 20_000) { AppData.loadState != AppDataLoadState.INITIALIZING }
}

@OptIn(ExperimentalTestApi::class)
private fun ComposeUiTest.field(label: String) = onNode(hasSetTextAction() and hasText(label))

@OptIn(ExperimentalTestApi::class)
private fun ComposeUiTest.waitForText(text: String) =
    waitUntil(timeoutMillis = 20_000) { onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

@OptIn(ExperimentalTestApi::class)
private fun ComposeUiTest.login(pass: String) {
    field("Email").performTextInput(EMAIL)
    field("Password").performTextInput(pass)
    onNodeWithText("Login").performClick()
}

@OptIn(ExperimentalTestApi::class)
private fun ComposeUiTest.waitLoaded() {
    // Allows 30 s because loading follows sign-in. Both the load state and the title bar's
    // signed-in flag must agree.
    waitUntil(timeoutMillis = 30_000) { AppData.loadState == AppDataLoadState.LOADED }
    assertTrue(TitleBarController.signedIn.value)
}

/**
 * Creates the account outside the UI through AuthUserManager. It uses the code that lastCode reads
 * back from the store's "codes" collection.
 */
private fun signedUp() = runBlocking { signUp("Ann", EMAIL, PASS) }

private fun updateAuth(vararg fields: Pair<String, JsonPrimitive>) {
    // findAuth gives the auth account id and doc. The !! fails if signedUp was not called first.
    val uid = Accounts.findAuth(EMAIL)!!.first
    // Writes only the given fields of the auth doc, such as v, mf or ms, to set which sign-in rule
    // applies.
    StubStore.write { update(Accounts.AUTH_USERS, uid, JsonObject(fields.toMap())) }
}

@OptIn(ExperimentalTestApi::class)
class SignupTest {
    init { useTempStore() }

    @Test
    fun signupSignsInAndLoads() = runComposeUiTest {
        startApp()
        onNodeWithText("Create New Account").performClick()
        field("Name").performTextInput("Ann")
        field("Email").performTextInput(EMAIL)
        field("Password").performTextInput(PASS)
        onNodeWithText("Create Account").performClick()
        // The code field appears only after initSignup has stored the mailed code, so lastCode is
        // read after this wait.
        waitForText("Confirmation Code")
        field("Confirmation Code").performTextInput(lastCode(EMAIL))
        onNodeWithText("Confirm").performClick()
        waitLoaded()
    }
}

@OptIn(ExperimentalTestApi::class)
class LoginFailureTest {
    init { useTempStore() }

    @Test
    fun wrongPasswordSaysLoginFailed() = runComposeUiTest {
        signedUp()
        startApp()
        // A wrong password fails in Accounts.signIn before any code is mailed.
        login("Wrong12345Abcdef")
        waitForText("Login failed")
        onNodeWithText("Forgot Password").assertExists()
        // A failed login must leave the app on the login step.
        assertTrue(AppData.loadState == AppDataLoadState.LOGIN_REQUIRED)
    }
}

@OptIn(ExperimentalTestApi::class)
class ForgotPasswordTest {
    init { useTempStore() }

    @Test
    fun newPasswordThenLogin() = runComposeUiTest {
        signedUp()
        startApp()
        // This login fails, which brings up the Forgot Password link.
        login("Wrong12345Abcdef")
        waitForText("Forgot Password")
        onNodeWithText("Forgot Password").performClick()
        waitForText("New Password")
        // Signup deleted its own code, so this code exists only because the reset step mailed a
        // new one.
        field("Code").performTextInput(lastCode(EMAIL))
        field("New Password").performTextInput("Other12345Abcdef")
        onNodeWithText("Submit").performClick()
        // verifyAndResetPassword has replaced the password hash by this point.
        waitForText("Your password has been changed successfully.")
        // Enter in the password field logs in with the new password, which the screen copied there.
        field("Password").performClick()
        // Enter, not a button, has to trigger the login.
        field("Password").performKeyInput { pressKey(Key.Enter) }
        waitLoaded()
    }
}

@OptIn(ExperimentalTestApi::class)
class MfaLoginTest {
    init { useTempStore() }

    @Test
    fun authenticatorCodeStep() = runComposeUiTest {
        signedUp()
        val secret = Totp.newSecret()
        // With mf true, signIn throws "MFA Token Required" unless an authenticator code was
        // verified within the last 5 minutes. This sends the app to the authenticator step.
        updateAuth("mf" to JsonPrimitive(true), "ms" to JsonPrimitive(secret))
        startApp()
        login(PASS)
        waitForText("Authenticator Code")
        // Totp.check accepts the previous, current and next 30 s step, so a code made just before
        // a step boundary still passes.
        field("Authenticator Code").performTextInput(Totp.code(secret))
        // verifyMfa records the time. The sign-in that follows passes and sets that time back to
        // 0.
        onNodeWithText("Submit").performClick()
        waitLoaded()
    }
}

@OptIn(ExperimentalTestApi::class)
class EmailCodeLoginTest {
    init { useTempStore() }

    @Test
    fun emailedCodeStep() = runComposeUiTest {
        signedUp()
        // An unverified account makes signIn mail a fresh code and throw "Unverified Email".
        updateAuth("v" to JsonPrimitive(false))
        startApp()
        login(PASS)
        waitForText("Verification Code")
        // Reads the code that the failed signIn just stored.
        field("Verification Code").performTextInput(lastCode(EMAIL))
        onNodeWithText("Submit").performClick()
        waitLoaded()
    }
}

@OptIn(ExperimentalTestApi::class)
class EmailCodeEnterTest {
    init { useTempStore() }

    @Test
    fun enterSubmitsTheEmailedCode() = runComposeUiTest {
        signedUp()
        updateAuth("v" to JsonPrimitive(false))
        startApp()
        login(PASS)
        waitForText("Verification Code")
        field("Verification Code").performTextInput(lastCode(EMAIL))
        // Enter on the field must do what the Submit button does.
        field("Verification Code").performKeyInput { pressKey(Key.Enter) }
        waitLoaded()
    }
}

@OptIn(InternalComposeUiApi::class)
class EnterKeyHandlersTest {
    init { useTempStore() }

    @Test
    fun enterActsOnceOnItsRelease() {
        val errorMsg = mutableStateOf<String?>(null)
        val inProgress = mutableStateOf(false)
        // Three separate empty states, because List(3) calls the lambda once per element.
        val (email, pass, code) = List(3) { mutableStateOf("") }
        // Each call creates a new false state, so no two arguments share a flag.
        val flag = { mutableStateOf(false) }
        val handlers = listOf(
            SubmitOnEnterKey(email, pass, errorMsg, inProgress, flag(), flag(), flag(), flag()),
            SubmitOnEnterKeyAlt(email, pass, errorMsg, inProgress, flag(), flag(), flag(), flag()),
            ConfirmForgotPasswordOnEnter(errorMsg, inProgress, email, pass, code, pass, flag(), flag()),
            ConfirmMfaOnEnter(mutableStateOf("123456"), errorMsg, inProgress, email, pass, flag(), flag(), flag(), flag()),
        )
        for (handler in handlers) {
            // A marker value, so any change to the message shows that the handler ran its step.
            errorMsg.value = "none"
            // The key press must be consumed. The check at the next assertion shows that it starts
            // nothing.
            assertTrue(handler(KeyEvent(Key.Enter, KeyEventType.KeyDown)))
            // lets a step launched on the main thread start
            runBlocking(Dispatchers.Main) {}
            assertEquals("none", errorMsg.value)
            // Only the release acts.
            assertTrue(handler(KeyEvent(Key.Enter, KeyEventType.KeyUp)))
            // Lets the step launched on the main thread run before the message is checked.
            runBlocking(Dispatchers.Main) {}
            assertNotEquals("none", errorMsg.value)
            // This is the suspending support.waitUntil. It makes sure no step is still running
            // before the next handler is tried.
            runBlocking { waitUntil { !inProgress.value } }
        }
    }
}

@OptIn(ExperimentalTestApi::class)
class RestoredSessionTest {
    init { useTempStore() }

    @Test
    fun savedSessionSkipsLogin() = runComposeUiTest {
        signedUp()
        // The session value starts as the signed-up user's auth account id. When the app reads it
        // at startup, it signs in without the login screen.
        var saved: String? = Accounts.findAuth(EMAIL)!!.first
        // set and delete change the local variable, so later get calls see the app's own writes.
        Firebase.auth.sessionStore = object : SessionStore {
            override fun get() = saved
            override fun set(value: String) { saved = value }
            override fun delete() { saved = null }
        }
        startApp()
        waitLoaded()
    }
}

@OptIn(ExperimentalTestApi::class)
class DialogMessageTest {
    init { useTempStore() }

    @Test
    fun messageClosesWithOk() = runComposeUiTest {
        startApp()
        // runOnIdle calls AppData after the UI is idle, on the UI thread.
        runOnIdle { AppData.showDialogMessage("This team is full.") }
        onNodeWithText("This team is full.").assertExists()
        onNodeWithText("OK").performClick()
        // Clicking OK removes the message from the tree.
        onNodeWithText("This team is full.").assertDoesNotExist()
    }
}
