/*
 * Checks that a session already in the session store signs the user in at start, and that logging
 * out deletes it.
 */
package backend

import auth.LoginManager
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.SessionStore
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.StubStore
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.BeforeAll
import support.TestProxy
import support.signUp
import support.useTempStore
import support.waitUntil
import unnamed.AppData
import unnamed.AppDataLoadState

class SessionTest {
    companion object {
        /**
         * Runs once for the class. JUnit needs this method to be static, hence JvmStatic in the
         * companion.
         */
        @JvmStatic @BeforeAll fun setup() = useTempStore()
    }

    @Test
    fun aStoredSessionIsSignedInAtStartAndSignOutClearsIt() = runBlocking {
        signUp("Pia Qu", "pia@example.com", "Correct-Horse-42")
        // As after a restart: the session store the main hands in already holds the signed-in account.
        var session: String? = StubStore.all("authUsers").single().first
        Firebase.auth.sessionStore = object : SessionStore {
            override fun get() = session
            override fun set(value: String) { session = value }
            override fun delete() { session = null }
        }
        AppData.init(TestProxy())
        LoginManager.tryLoadingFromCache()
        waitUntil { AppData.loadState == AppDataLoadState.LOADED && AppData.user.name == "Pia Qu" }

        LoginManager.logout()
        // Logout must call the store's delete, which sets session back to null.
        assertNull(session)
        assertNull(Firebase.auth.currentUser)
        assertEquals(AppDataLoadState.LOGIN_REQUIRED, AppData.loadState)
    }
}
