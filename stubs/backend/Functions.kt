// Stands in for the app's cloud functions: each callable name the app calls is answered in-process, doing its work on
// the stub document store (dev.gitlive.firebase.firestore.StubStore) and the auth accounts kept there.
package backend

import data.User
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.StubStore
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.serializer

object Functions {
    suspend fun call(name: String, data: JsonElement?): JsonElement = when (name) {
        "initSignup" -> Accounts.initSignup(data.string())
        "verifyEmailAndSignup" -> encode(Accounts.verifyEmailAndSignup(decode(data)))
        "initResetPassword" -> Accounts.initResetPassword(data.string())
        "verifyAndResetPassword" -> encode(Accounts.verifyAndResetPassword(decode(data)))
        "verifyEmail" -> JsonPrimitive(Accounts.verifyEmail(decode(data)))
        "verifyMfa" -> JsonPrimitive(Accounts.verifyMfa(decode(data)))
        "changePassword" -> Accounts.changePassword(data.string())
        "setupMfa" -> Profile.setupMfa(data)
        "updateProfile" -> JsonPrimitive(Profile.updateProfile(decode(data)))
        "getAccount" -> Users.getAccount()
        "getRelatedUsers" -> encode(Users.getRelatedUsers(data!!.jsonPrimitive.long))
        "adminCreateUser" -> JsonPrimitive(Users.adminCreateUser(decode(data)))
        "adminUpdateUser" -> Users.adminUpdateUser(decode(data))
        "deleteUser" -> Users.deleteUser(data.string())
        "closeAccount" -> Users.closeAccount()
        "initEditPayment" -> throw Exception("There is no payment system here.")
        "getDirectPaymentMethod" -> encode(payment.DirectPaymentDetails())
        "createTeam" -> JsonPrimitive(Teams.createTeam(decode(data)))
        "deleteTeam" -> Teams.deleteTeam(data.string())
        "getTeamInvites" -> encode(Teams.getTeamInvites(data!!.jsonPrimitive.long))
        "manageTeamInvite" -> Teams.manageTeamInvite(data!!.jsonObject)
        "modifyTeamUsers" -> Teams.modifyTeamUsers(data!!.jsonObject)
        else -> throw Exception("No function named $name")
    }
}

internal val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

internal inline fun <reified T> decode(data: JsonElement?): T = json.decodeFromJsonElement(serializer<T>(), data!!)

internal inline fun <reified T> encode(value: T): JsonElement = json.encodeToJsonElement(serializer<T>(), value)

internal inline fun <reified T> doc(value: T) = encode(value) as JsonObject

internal fun strings(list: List<String>) = JsonArray(list.map { JsonPrimitive(it) })

internal fun JsonElement?.string() = this!!.jsonPrimitive.content

internal fun JsonObject.str(key: String) = (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content

internal fun now() = System.currentTimeMillis()

internal fun getUser(id: String): User? =
    StubStore.get("users", id)?.let { json.decodeFromJsonElement(User.serializer(), it).apply { this.id = id } }

internal fun allUsers(): List<User> =
    StubStore.all("users").map { (id, doc) -> json.decodeFromJsonElement(User.serializer(), doc).apply { this.id = id } }

/**
 * The signed-in user a callable runs as.
 */
internal fun caller(): User {
    val uid = Firebase.auth.currentUser?.uid ?: throw Exception("Not signed in")
    val userId = StubStore.get(Accounts.AUTH_USERS, uid)?.str("u") ?: throw Exception("Not signed in")
    return getUser(userId)?.takeIf { !it.deleted } ?: throw Exception("Not signed in")
}
