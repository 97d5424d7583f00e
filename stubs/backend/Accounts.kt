// Stands in for the sign-in accounts and the mailed codes of the app's cloud functions: signup, password reset, email
// and MFA verification at sign-in, password change. Codes that would be mailed are printed and kept in "codes".
package backend

import auth.ResetPasswordRequest
import auth.SignupRequest
import auth.VerifyEmailAndSignupResponse
import auth.VerifyEmailRequest
import auth.VerifyMfaRequest
import data.Account
import data.User
import dev.gitlive.firebase.firestore.StubStore
import java.security.MessageDigest
import java.security.SecureRandom
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put

object Accounts {
    /** Auth accounts: e (email, lowercase), p (password hash), v (verified), u (users doc id), mf/ms (MFA on, secret),
     * mp (pending MFA secret), mt (time of the last verified MFA token). */
    const val AUTH_USERS = "authUsers"
    private const val CODES = "codes"
    private const val MFA_WINDOW = 5 * 60 * 1000L
    private val random = SecureRandom()

    /** The auth account id and doc for an email, compared case-insensitively. */
    internal fun findAuth(email: String): Pair<String, JsonObject>? =
        StubStore.all(AUTH_USERS).firstOrNull { it.second.str("e") == email.trim().lowercase() }

    internal fun hash(uid: String, pass: String) = MessageDigest.getInstance("SHA-256")
        .digest("$uid:$pass".toByteArray()).joinToString("") { "%02x".format(it) }

    internal fun authDoc(uid: String, email: String, pass: String, verified: Boolean, userId: String) = buildJsonObject {
        put("e", email.lowercase())
        put("p", hash(uid, pass))
        put("v", verified)
        put("u", userId)
    }

    /** "Mails" a new code: prints it and keeps it as the last code sent to that address. */
    internal fun sendCode(email: String) {
        val code = "%06d".format(random.nextInt(1_000_000))
        StubStore.write { set(CODES, email.lowercase(), buildJsonObject { put("c", code) }) }
        println("mail to $email: $code")
    }

    internal fun codeMatches(email: String, code: String?) =
        code != null && StubStore.get(CODES, email.lowercase())?.str("c") == code.trim()

    internal fun randomColor() = "#%06x".format(random.nextInt(0x1000000))

    /** The sign-in rules; returns the auth account id. */
    fun signIn(email: String, pass: String): String {
        val (uid, auth) = findAuth(email) ?: throw Exception("Wrong email or password")
        if (auth.str("p") != hash(uid, pass)) throw Exception("Wrong email or password")
        if (auth["v"]?.jsonPrimitive?.boolean != true) {
            sendCode(auth.str("e")!!)
            throw Exception("Unverified Email")
        }
        if (auth["mf"]?.jsonPrimitive?.boolean == true) {
            val verifiedAt = auth["mt"]?.jsonPrimitive?.long ?: 0L
            if (now() - verifiedAt > MFA_WINDOW) throw Exception("MFA Token Required")
            StubStore.write { update(AUTH_USERS, uid, buildJsonObject { put("mt", 0L) }) }
        }
        return uid
    }

    fun initSignup(email: String): JsonElement {
        if (findAuth(email) != null) throw Exception("This email is already registered")
        sendCode(email)
        return JsonNull
    }

    fun verifyEmailAndSignup(req: SignupRequest): VerifyEmailAndSignupResponse {
        if (!codeMatches(req.email, req.code)) return VerifyEmailAndSignupResponse(1, "The entered code is incorrect.")
        if (findAuth(req.email) != null) throw Exception("This email is already registered")
        val uid = StubStore.newId()
        val userId = StubStore.newId()
        val accountId = StubStore.newId()
        val time = now()
        val invites = Teams.invitesByEmail(req.email)
        StubStore.write {
            set(AUTH_USERS, uid, authDoc(uid, req.email, req.pass, true, userId))
            set("accounts", accountId, doc(Account(accountId, name = req.name,
                nextPayDate = time / 1000 + 30 * 24 * 3600, admins = listOf(userId), lastModTime = time)))
            set("users", userId, doc(User(name = req.name, email = req.email.lowercase(), account = accountId,
                color = randomColor(), authUser = uid, lastModTime = time)))
            delete(CODES, req.email.lowercase())
            invites.forEach { update("teamInvites", it, buildJsonObject { put("u", userId); put("m", time) }) }
        }
        return VerifyEmailAndSignupResponse(0, "Account created")
    }

    fun initResetPassword(email: String): JsonElement {
        // Says nothing about whether the account exists.
        if (findAuth(email) != null) sendCode(email)
        return JsonNull
    }

    fun verifyAndResetPassword(req: ResetPasswordRequest): VerifyEmailAndSignupResponse {
        val (uid, _) = findAuth(req.email) ?: return VerifyEmailAndSignupResponse(1, "The entered code is incorrect.")
        if (!codeMatches(req.email, req.code)) return VerifyEmailAndSignupResponse(1, "The entered code is incorrect.")
        StubStore.write {
            update(AUTH_USERS, uid, buildJsonObject { put("p", hash(uid, req.pass)) })
            delete(CODES, req.email.lowercase())
        }
        return VerifyEmailAndSignupResponse(0, "Password changed")
    }

    fun verifyEmail(req: VerifyEmailRequest): Int {
        val (uid, _) = findAuth(req.email) ?: return 1
        if (!codeMatches(req.email, req.code)) return 1
        StubStore.write {
            update(AUTH_USERS, uid, buildJsonObject { put("v", true) })
            delete(CODES, req.email.lowercase())
        }
        return 0
    }

    /** Remembers a valid token so that the sign-in that follows passes. */
    fun verifyMfa(req: VerifyMfaRequest): Int {
        val (uid, auth) = findAuth(req.email) ?: return 1
        val secret = auth.str("ms") ?: return 1
        if (!Totp.check(secret, req.token)) return 1
        StubStore.write { update(AUTH_USERS, uid, buildJsonObject { put("mt", now()) }) }
        return 0
    }

    fun changePassword(pass: String): JsonElement {
        val uid = caller().authUser
        StubStore.write { update(AUTH_USERS, uid, buildJsonObject { put("p", hash(uid, pass)) }) }
        return JsonNull
    }
}
