/*
 * Holds a serializable, slimmed-down user record that takes part in syncing, copied from a full
 * User by the companion factory.
 */
package data

import java.util.Locale

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties encode under one-letter keys; account, teams and deleted take their defaults when
 * absent from input.
 */
@Serializable
data class RelatedUser(
    override var id: String,
    @SerialName("a") var account: String? = null,
    @SerialName("n") var name: String,
    @SerialName("e") val email: String,
    @SerialName("c") var color: String,
    @SerialName("t") val teams: List<String> = emptyList(),
    @SerialName("m") override var lastModTime: Long,
    @SerialName("d") override var deleted: Boolean = false
): Syncable {

    // First two characters of the name (fewer for a shorter name), upper-cased
    val initials: String
        get() = name.take(2).uppercase(Locale.ROOT)

    companion object {
        fun fromFullUser(user: User): RelatedUser {
            // Arguments are positional, so reordering the constructor parameters would silently
            // swap same-typed strings such as name and email.
            return RelatedUser(user.id, user.account, user.name, user.email, user.color, user.teams,
                user.lastModTime, user.deleted)
        }
    }
}
