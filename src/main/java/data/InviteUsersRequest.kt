/*
 * Serializable request that batches new invites and removals for one team; any list left out
 * defaults to null.
 */
package data

import kotlinx.serialization.Serializable

@Serializable
class InviteUsersRequest(
    val teamId: String,
    val newInvites: List<Invite>? = null,
    val removeUsers: List<String>? = null,
    val removeInvites: List<String>? = null
)
