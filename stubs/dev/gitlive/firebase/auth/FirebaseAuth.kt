// Stands in for the Firebase sign-in service (dev.gitlive.firebase.auth): the sign-in rules run in-process against
// the auth accounts kept by the stub backend, and token claims are read from the user's document when asked.
package dev.gitlive.firebase.auth

import backend.Accounts
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.StubStore
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

val Firebase.auth: FirebaseAuth get() = FirebaseAuth.instance

/**
 * Where the signed-in session id is kept between runs; the main hands one in.
 */
interface SessionStore {
    fun get(): String?
    fun set(value: String)
    fun delete()
}

class FirebaseAuth private constructor() {
    var sessionStore: SessionStore? = null

    @Volatile private var user: FirebaseUser? = null
    @Volatile private var restored = false

    /**
     * On first read, a session kept in the session store is restored if its auth account still exists.
     */
    val currentUser: FirebaseUser?
        get() {
            if (!restored) {
                restored = true
                val uid = runCatching { sessionStore?.get() }.getOrNull()
                if (uid != null && StubStore.get(Accounts.AUTH_USERS, uid) != null) user = FirebaseUser(uid)
            }
            return user
        }

    /**
     * Fails for an unknown email or a wrong password, with "Unverified Email" (after mailing a code) for an
     * unverified one and with "MFA Token Required" when MFA is on and no code was just verified.
     */
    suspend fun signInWithEmailAndPassword(email: String, password: String): AuthResult {
        val signedIn = FirebaseUser(Accounts.signIn(email, password))
        user = signedIn
        restored = true
        runCatching { sessionStore?.set(signedIn.uid) }
        return AuthResult(signedIn)
    }

    suspend fun signOut() {
        user = null
        restored = true
        runCatching { sessionStore?.delete() }
    }

    companion object {
        val instance = FirebaseAuth()
    }
}

class AuthResult(val user: FirebaseUser?)

class FirebaseUser(val uid: String) {
    /**
     * The claims are always read from the store, so they match the user's document: u (user doc id), a (account id)
     * and t (team ids).
     */
    suspend fun getIdTokenResult(forceRefresh: Boolean): AuthTokenResult {
        val userId = StubStore.get(Accounts.AUTH_USERS, uid)?.get("u")?.jsonPrimitive?.content
        val doc = userId?.let { StubStore.get("users", it) } ?: return AuthTokenResult(emptyMap())
        return AuthTokenResult(mapOf(
            "u" to userId,
            "a" to doc["a"]!!.jsonPrimitive.content,
            "t" to (doc["t"]?.jsonArray?.map { it.jsonPrimitive.content } ?: emptyList())
        ))
    }
}

class AuthTokenResult(val claims: Map<String, Any>)
