/*
 * Runs account and settings jobs end to end through the window's content, with the stub backend
 * behind them. startSignedIn composes the title bar over App, pauses auto-advance, signs up and
 * signs in the main user, and waits for the board. Waiting is done by await, which steps the
 * paused clock in a real-time loop, and waitFor wraps it for text or content descriptions. go
 * changes the route on the UI thread. Each class sets up a temporary store in its init block. Some
 * jobs also write directly to StubStore or read from it, to set up account state or to check what
 * was saved.
 */
package settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasImeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import auth.AuthException
import auth.AuthExceptionReason
import auth.AuthUserManager
import auth.LoginManager
import backend.Accounts
import backend.Teams
import backend.Totp
import data.Team
import data.User
import dev.gitlive.firebase.firestore.StubStore
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import support.TestProxy
import support.lastCode
import support.signInAndLoad
import support.signUp
import support.useTempStore
import theme.AppTheme
import unnamed.App
import unnamed.AppData
import unnamed.AppDataLoadState
import unnamed.NavRoute
import unnamed.TeamManager
import unnamed.TitleBar
import unnamed.TitleBarController
import unnamed.UserManager

// Each job runs through the window's content (title bar over App) and the real screens, with the stub backend behind
// them. One class per job, so each starts with a fresh JVM, store and sign-in.

private const val EMAIL = "ann@example.com"
/**
 * The same password is used for every account signed up in this file.
 */
private const val PASS = "Secret12345Abcde"

/** Shows the window's content, signs up and signs in Ann, and waits for the board's title bar. */
@OptIn(ExperimentalTestApi::class)
private fun ComposeUiTest.startSignedIn() {
    // Auto-advance is switched off before composing, so the clock moves only through await or
    // explicit steps.
    mainClock.autoAdvance = false
    setContent {
        AppTheme(useDarkTheme = false) {
            Column(Modifier.fillMaxSize()) {
                Box(Modifier.fillMaxWidth().height(48.dp)) { TitleBar() }
                App(TestProxy())
            }
        }
    }
    // The app first reaches the state that needs a login, and only then is the user signed up and
    // in.
    await("login") { AppData.loadState == AppDataLoadState.LOGIN_REQUIRED }
    // Sign-up and sign-in are suspend calls run from the test thread, while the composed app
    // reacts to the resulting session.
    runBlocking { signUp("Ann", EMAIL, PASS); signInAndLoad(EMAIL, PASS) }
    // The Settings button's content description appears only once the board's title bar is shown.
    waitFor("Settings", description = true)
}

/**
 * Waits in real time while stepping the paused test clock, so a spinner or a blinking cursor (which never lets the
 * test go idle) does not hold the wait.
 */
@OptIn(ExperimentalTestApi::class)
private fun ComposeUiTest.await(what: String, condition: () -> Boolean) {
    // The deadline is 30 seconds of real time, not of the test clock.
    val end = System.currentTimeMillis() + 30_000
    while (!condition()) {
        if (System.currentTimeMillis() > end) throw AssertionError("Timed out waiting for $what")
        // Each pass moves the test clock 100 ms for a 20 ms sleep, so test time runs about five
        // times faster than real time while waiting.
        mainClock.advanceTimeBy(100)
        // The real sleep gives background work time to run between the checks.
        Thread.sleep(20)
    }
}

/**
 * The text doubles as the label in the timeout message.
 */
@OptIn(ExperimentalTestApi::class)
private fun ComposeUiTest.waitFor(text: String, description: Boolean = false) = await(text) {
    (if (description) onAllNodesWithContentDescription(text) else onAllNodesWithText(text))
        .fetchSemanticsNodes().isNotEmpty()
}

/**
 * The route change is made on the UI thread, because composition reads the state it sets.
 */
@OptIn(ExperimentalTestApi::class)
private fun ComposeUiTest.go(route: NavRoute) = runOnUiThread { TitleBarController.onRouteChange(route) }

@OptIn(ExperimentalTestApi::class)
class SettingsNavigateTest {
    /**
     * JUnit builds a new instance per test method, so the store is in place before the test body
     * runs.
     */
    init { useTempStore() }

    @Test
    fun titleMenuNavigatesAndLogsOut() = runComposeUiTest {
        startSignedIn()
        onNodeWithContentDescription("Settings").performClick()
        waitFor("Menu", description = true)
        onNodeWithContentDescription("Menu").performClick()
        // The clock is paused, so it is stepped to let the menu open before one of its items is
        // clicked.
        mainClock.advanceTimeBy(500)
        onNodeWithText("Profile").performClick()
        waitFor("Change Password")
        // The route is read from TitleBarController, not only from the screen.
        assertEquals(NavRoute.PROFILE, TitleBarController.curRoute.value)

        onNodeWithContentDescription("Menu").performClick()
        mainClock.advanceTimeBy(500)
        onNodeWithText("Logout").performClick()
        waitFor("Create New Account")
        assertFalse(TitleBarController.signedIn.value)
    }
}

@OptIn(ExperimentalTestApi::class)
class SettingsTeamsTest {
    init { useTempStore() }

    @Test
    fun newTeamKeepsItsIdForTheEmailInviteWhichTheInviteeAccepts() = runComposeUiTest {
        val bob = "bob@example.com"
        // The invitee's account exists before the main user signs in, so an invite to the address
        // can be accepted later.
        runBlocking { signUp("Bob", bob, PASS) }
        startSignedIn()
        go(NavRoute.TEAMS)
        onNodeWithContentDescription("Add Team").performClick()
        // The first text field on the team card is the team name.
        onAllNodes(hasSetTextAction()).onFirst().performTextInput("Alpha")
        // Admins and Users each have an Add button; the second invites into Users
        onAllNodesWithContentDescription("Add")[1].performClick()
        // The name field is the other one that submits with Done
        await("field") { onAllNodes(hasImeAction(ImeAction.Done)).fetchSemanticsNodes().size == 2 }
        // Once two fields submit with Done, the last one is the invite field.
        onAllNodes(hasImeAction(ImeAction.Done)).onLast().performTextInput(bob)
        onAllNodes(hasImeAction(ImeAction.Done)).onLast().performImeAction()
        waitFor(bob)
        // Closing the card (a click on the veil beside it) saves
        onRoot().performTouchInput { click(Offset(5f, 100f)) }
        await("team") { AppData.teamData.items.any { it.name == "Alpha" } }
        waitFor("Alpha")
        val team = AppData.teamData.items.single { it.name == "Alpha" }
        // The saved team has a non-empty id, which the invite must carry.
        assertTrue(team.id.isNotEmpty())

        runBlocking { LoginManager.logout(); signInAndLoad(bob, PASS) }
        go(NavRoute.INVITES)
        waitFor("Alpha")
        // The single invite refers to the same team id that was saved.
        assertEquals(team.id, AppData.teamInviteData.items.single().teamId)
        onNodeWithContentDescription("Accept Invite").performClick()
        // Accepting the invite empties the list.
        waitFor("You don't currently have any invites.")
    }
}

@OptIn(ExperimentalTestApi::class)
class SettingsTeamAdminTest {
    init { useTempStore() }

    @Test
    fun memberBecomesAdminAtTheMemberLimitAndTheListStaysDuringAnAuthRefresh() = runComposeUiTest {
        val bob = "bob@example.com"
        runBlocking { signUp("Bob", bob, PASS) }
        startSignedIn()
        // The auth record's JSON holds the user id under "u".
        val bobId = Accounts.findAuth(bob)!!.second["u"]!!.jsonPrimitive.content
        // createTeam returns the new team's id, which is used for the direct writes below.
        val teamId = runBlocking { TeamManager.createTeam(Team(name = "Alpha", admins = listOf(AppData.user.id))) }
        // Bob is on the team, which is at the account's limit of two members
        StubStore.write {
            update("users", bobId, Teams.teamsUpdate(listOf(teamId)))
            update("accounts", AppData.user.account, buildJsonObject { put("mtu", 2) })
        }
        // Signing in again loads the directly written team membership and member limit.
        runBlocking { LoginManager.logout(); signInAndLoad(EMAIL, PASS) }
        go(NavRoute.TEAMS)
        waitFor("Alpha")
        runBlocking { TeamManager.createTeam(Team(name = "Beta", admins = listOf(AppData.user.id))) }
        waitFor("Beta")
        // The team is opened only after the auth refresh from creating the second team has ended.
        await("auth") { !AppData.isUpdatingAuth }
        onNodeWithText("Alpha").performClick()
        waitFor("Admins")
        // The flag is raised on the UI thread, and after a step of the clock the team list must
        // still show.
        runOnUiThread { AppData.isUpdatingAuth = true }
        mainClock.advanceTimeBy(100)
        onNodeWithText("Beta").assertExists()

        // The first Add button belongs to Admins.
        onAllNodesWithContentDescription("Add")[0].performClick()
        await("field") { onAllNodes(hasImeAction(ImeAction.Done)).fetchSemanticsNodes().size == 2 }
        onAllNodes(hasImeAction(ImeAction.Done)).onLast().performTextInput("Bob")
        onAllNodes(hasImeAction(ImeAction.Done)).onLast().performImeAction()
        onRoot().performTouchInput { click(Offset(5f, 100f)) }
        // The save made by the veil click must list the member's id among the admins.
        await("admin") { bobId in AppData.teamData.getById(teamId)!!.admins }
    }
}

@OptIn(ExperimentalTestApi::class)
class SettingsUserDeleteTest {
    init { useTempStore() }

    @Test
    fun failedDeleteShowsItsMessage() = runComposeUiTest {
        startSignedIn()
        // Only a test may give an account a payment method.
        StubStore.write { update("accounts", AppData.user.account, buildJsonObject { putJsonObject("pm") { put("c", "test-customer") } }) }
        val max = User(name = "Max Ng", email = "max@example.com", account = AppData.user.account, authUser = "")
        runBlocking { UserManager.createUser(max, PASS, false) }
        go(NavRoute.USERS)
        waitFor("Max Ng")
        onNodeWithText("Max Ng").performClick()
        // The delete button appears only after the user's card has opened.
        waitFor("Delete User", description = true)
        // another admin deletes Max meanwhile
        runBlocking { UserManager.deleteUser(max.id) }
        onNodeWithContentDescription("Delete User").performClick()
        // The server's message for the already deleted user is shown on screen.
        waitFor("This user doesn't exist")
    }
}

@OptIn(ExperimentalTestApi::class)
class SettingsUsersTest {
    init { useTempStore() }

    @Test
    fun addUserIsRefusedWhileBillingIsNotSetUp() = runComposeUiTest {
        startSignedIn()
        go(NavRoute.USERS)
        // The new account has no payment method, so adding a user is refused with the billing
        // message.
        waitFor("Add User", description = true)
        onNodeWithContentDescription("Add User").performClick()
        waitFor("To add more users, you need to setup billing on your account.")
    }
}

@OptIn(ExperimentalTestApi::class)
class SettingsProfileEmailTest {
    init { useTempStore() }

    @Test
    fun newEmailIsSavedOnlyWithTheMailedCode() = runComposeUiTest {
        startSignedIn()
        go(NavRoute.PROFILE)
        val newEmail = "ann2@example.com"
        waitFor(EMAIL)
        // The email field is found by its current text.
        onNode(hasSetTextAction() and hasText(EMAIL)).performTextReplacement(newEmail)
        onNodeWithText("Save").performClick()
        waitFor("Verification Code")
        // The code box comes first in the form
        onAllNodes(hasSetTextAction()).onFirst().performTextInput("000000")
        onNodeWithText("Save").performClick()
        waitFor("The verification code is invalid.")
        // lastCode gives the code last sent to the new address.
        onAllNodes(hasSetTextAction()).onFirst().performTextReplacement(lastCode(newEmail))
        onNodeWithText("Save").performClick()
        // The form is done once no Save button remains.
        await("saved") { onAllNodesWithText("Save").fetchSemanticsNodes().isEmpty() }
        // The stored user record holds the email under "e".
        assertEquals(newEmail, StubStore.get("users", AppData.user.id)!!["e"]!!.jsonPrimitive.content)
    }
}

@OptIn(ExperimentalTestApi::class)
class SettingsMfaTest {
    init { useTempStore() }

    @Test
    fun enabledMfaMakesSignInAskForTheCode() = runComposeUiTest {
        startSignedIn()
        go(NavRoute.PROFILE)
        waitFor("Enable Multi-factor Auth")
        onNodeWithText("Enable Multi-factor Auth").performClick()
        waitFor("Setup key:")
        // The setup key is read from the auth record's "mp" field and must also appear on screen.
        val secret = Accounts.findAuth(EMAIL)!!.second["mp"]!!.jsonPrimitive.content
        onNodeWithText(secret).assertExists()
        // The authenticator code is made from that same secret, and the last text field takes it.
        onAllNodes(hasSetTextAction()).onLast().performTextInput(Totp.code(secret))
        onNodeWithText("Submit").performClick()
        waitFor("Enabled")

        runBlocking {
            LoginManager.logout()
            // After signing out, a password-only login fails and asks for the second factor.
            val e = assertFailsWith<AuthException> { LoginManager.loginAndLoadData(EMAIL, PASS) }
            assertEquals(AuthExceptionReason.MF_TOKEN_REQUIRED, e.reason)
            // A fresh code for the same secret completes the login.
            assertTrue(LoginManager.verifyMfaToken(EMAIL, Totp.code(secret)))
        }
    }
}

@OptIn(ExperimentalTestApi::class)
class SettingsCloseAccountTest {
    init { useTempStore() }

    @Test
    fun closingTheAccountLogsOutForGood() = runComposeUiTest {
        startSignedIn()
        go(NavRoute.ACCOUNT)
        waitFor("Close Account")
        onNodeWithText("Close Account").performClick()
        waitFor("Close your account?")
        // The last "Close Account" text belongs to the confirm dialog's button.
        onAllNodesWithText("Close Account").onLast().performClick()
        waitFor("Create New Account")
        assertFalse(TitleBarController.signedIn.value)
        // The credentials no longer sign in after the account is closed.
        assertFailsWith<AuthException> { runBlocking { AuthUserManager.signIn(EMAIL, PASS) } }
    }
}

@OptIn(ExperimentalTestApi::class)
class SettingsBillingTest {
    init { useTempStore() }

    @Test
    fun continueToPaymentShowsThePaymentSystemMessage() = runComposeUiTest {
        startSignedIn()
        go(NavRoute.BILLING)
        waitFor("Setup")
        onNodeWithText("Setup").performClick()
        // Continuing to payment fails against the stub backend, so the error message appears.
        onNodeWithText("Got it. Continue").performClick()
        waitFor("There's been a problem connecting with our payment system.")
        // Returning to the window re-reads the method until the screen leaves
        val handlers = AppData::class.java.getDeclaredField("focusHandlers").apply { isAccessible = true }
        assertTrue((handlers.get(AppData) as Map<*, *>).containsKey("BillingScreen"))
        go(NavRoute.PROFILE)
        waitFor("Change Password")
        // After leaving billing, the map has no entry for the billing screen; a null map passes as
        // well.
        assertTrue((handlers.get(AppData) as Map<*, *>?)?.containsKey("BillingScreen") != true)
    }
}
