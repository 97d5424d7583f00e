/*
 * Holds a team invitation that serializes with one-letter keys and carries the Syncable id,
 * modification time and deleted flag.
 */
package data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only teamId lacks a default, so it must always be supplied; email and userId may stay null.
 */
@Serializable
data class TeamInvite(
    override var id: String = "",
    @SerialName("e")
    var email: String? = null,
    @SerialName("u")
    var userId: String? = null,
    @SerialName("t")
    var teamId: String,
    @SerialName("n")
    var teamName: String = "",
    @SerialName("m")
    override var lastModTime: Long = 0,
    @SerialName("d")
    override var deleted: Boolean = false,
) : Syncable
