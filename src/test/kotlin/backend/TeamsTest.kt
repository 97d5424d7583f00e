/*
 * Tests team creation and team invites through the store. Writes go through TeamManager and
 * AppData, and waitUntil then polls until the snapshot listeners have brought each change into
 * AppData's lists. The store is set up once for the class, and each test signs up its own users.
 * Both tests end with logout, so no session is left for the next test.
 */
package backend

import auth.AuthUserManager
import auth.LoginManager
import data.Team
import data.TeamInvite
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.StubStore
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.jupiter.api.BeforeAll
import support.signInAndLoad
import support.signUp
import support.useTempStore
import support.waitUntil
import unnamed.AppData
import unnamed.TeamManager

class TeamsTest {
    companion object {
        /**
         * Runs once for the class, so both tests share one store and need different users.
         */
        @JvmStatic @BeforeAll fun setup() = useTempStore()
    }

    private val pass = "Correct-Horse-42"

    @Test
    fun createdTeamLoadsThroughTheSnapshot() = runBlocking {
        signUp("Eve Fox", "eve@example.com", pass)
        signInAndLoad("eve@example.com", pass)
        // createTeam returns the new id. The team only shows up in teamData once its snapshot
        // arrives, hence the wait on the next line.
        val id = TeamManager.createTeam(Team(name = "Ops", color = "3366ff", admins = listOf(AppData.user.id)))
        waitUntil { AppData.teamData.items.any { it.id == id } }
        assertEquals("Ops", AppData.teamData.getById(id)!!.name)
        // The creator's user record now lists the new team as its only team.
        assertEquals(listOf(id), AppData.user.teams)
        LoginManager.logout()
    }

    @Test
    fun inviteIsAcceptedByTheInvitee() = runBlocking {
        signUp("Gus Hay", "gus@example.com", pass)
        signUp("Ida Jo", "ida@example.com", pass)
        AuthUserManager.signIn("gus@example.com", pass)
        // Passing true forces a token refresh so the claims are current. The value of the u claim
        // serves as Gus's id in the admin list and in the record update below.
        val gusId = Firebase.auth.currentUser!!.getIdTokenResult(true).claims["u"] as String
        val teamId = TeamManager.createTeam(Team(name = "Design", admins = listOf(gusId)))
        // The invite's email differs in case from Ida's sign-up address, yet below it is still
        // matched to her user id.
        AppData.teamData.modifyTeamUsers(teamId, listOf(TeamInvite(email = "IDA@example.com", teamId = teamId)), null, null)
        // Gus's own record last changed long before Ida's fetches
        StubStore.write { update("users", gusId, buildJsonObject { put("m", 1L) }) }
        AuthUserManager.signOut()

        signInAndLoad("ida@example.com", pass)
        waitUntil { AppData.teamInviteData.items.isNotEmpty() }
        val invite = AppData.teamInviteData.items.single()
        // The invite Ida sees carries her user id and the team's name, though neither was set on
        // the TeamInvite written above.
        assertEquals(AppData.user.id, invite.userId)
        assertEquals("Design", invite.teamName)
        // Accepting the invite adds the team, removes the invite and makes Gus's name available
        // through relUserData. Each of these arrives by its own snapshot, so each gets its own
        // wait.
        AppData.teamInviteData.acceptInvite(invite.id)
        waitUntil { AppData.teamData.items.any { it.id == teamId } }
        waitUntil { AppData.teamInviteData.items.isEmpty() }
        waitUntil { AppData.relUserData.getNameById(gusId) == "Gus Hay" }
        LoginManager.logout()
    }
}
