/*
 * Wraps callable cloud functions that create, update and delete users and edit the caller's
 * profile, mirroring each successful change into the cached related-user list in AppData. Each
 * method validates input, awaits the remote call and only then edits the cache, so an exception
 * from validation or the call leaves the cache unchanged.
 */
package unnamed

import auth.AuthException
import auth.AuthExceptionReason

import components.FormHelper

import data.RelatedUser
import data.User

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.functions.functions

import java.util.Locale

object UserManager {
    suspend fun createUser(user: User, pass: String, isAdmin: Boolean) {
        FormHelper.validatePersonName("Name", user.name, true)
        FormHelper.validateEmail("Email", user.email, true)
        // The final true makes the password required on create, while updateUser passes false so
        // it may be omitted.
        FormHelper.validatePassword("Password", pass, true)

        // Lowercasing with Locale.ROOT keeps the sent email independent of the device locale, such
        // as a Turkish locale mapping "I" to a dotless i.
        val result = Firebase.functions("us-west1")
                .httpsCallable("adminCreateUser")
                .invoke(CreateUserRequest(
                        user.name,
                        user.email.lowercase(Locale.ROOT),
                        pass,
                        isAdmin))

        // The function returns the new user's id, which is stored into the given User before
        // conversion so the cached entry carries that id.
        val userId = result.data<String>()
        user.id = userId
        AppData.relUserData.addLocally(RelatedUser.fromFullUser(user))
    }

    suspend fun updateUser(user: User, pass: String?, isAdmin: Boolean) {
        FormHelper.validatePersonName("Name", user.name, true)
        FormHelper.validateEmail("Email", user.email, true)
        FormHelper.validatePassword("Password", pass, false)

        Firebase.functions("us-west1")
                .httpsCallable("adminUpdateUser")
                .invoke(UpdateUserRequest(
                        user.id,
                        user.name,
                        user.email.lowercase(Locale.ROOT),
                        pass,
                        isAdmin))

        AppData.relUserData.updateLocally(RelatedUser.fromFullUser(user))
    }

    suspend fun deleteUser(id: String) {
        Firebase.functions("us-west1")
                .httpsCallable("deleteUser")
                .invoke(id)

        // The id is sent as a bare string rather than wrapped in a request object.
        AppData.relUserData.removeLocallyById(id)
    }

    suspend fun updateProfile(name: String, color: String, email: String?, code: String?) {
        FormHelper.validatePersonName("Name", name, true)
        FormHelper.validateEmail("Email", email, false)

        val result = Firebase.functions("us-west1")
                .httpsCallable("updateProfile")
                .invoke(UpdateProfileRequest(
                        name,
                        color,
                        email?.lowercase(Locale.ROOT),
                        code))

        // Status 1: a verification code is needed, 2: the given code was rejected
        when (result.data<Int>()) {
            1 -> throw AuthException(AuthExceptionReason.MF_TOKEN_REQUIRED, "Verification code required")
            2 -> throw AuthException(AuthExceptionReason.INVALID_CODE, "Invalid code")
            else -> {
                // Any other status counts as success; only name and color are copied into the
                // cached entry, not the email.
                val me = AppData.relUserData.getById(AppData.user.id)
                me.name = name
                me.color = color
            }
        }
    }

    fun getMaxUserTeamsMessage(maxTeams: Int): String {
        // trimIndent drops the leading blank line and the shared indentation, so the text starts
        // at "You can".
        return """
            You can currently be a member of up to $maxTeams teams.
            Email support@helpdesk.example to request a higher limit.""".trimIndent()
    }
}
