/*
 * Keeps the teams listed on a user in sync and, after each change, rebuilds a map from team id to
 * display color that getTeamColor reads. itemsChanged must run before the first lookup, or reading
 * the lateinit map throws.
 */
package data

import androidx.compose.ui.graphics.Color
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.FieldPath
import dev.gitlive.firebase.firestore.Filter
import dev.gitlive.firebase.firestore.FilterBuilder
import dev.gitlive.firebase.functions.functions
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy

class TeamSync : DataSync<Team>() {

    override val typeName = "Team"
    override val collectionName = "teams"

    override fun getItemName(item: Team) = item.name

    /**
     * Matches only team documents whose id appears in the user's teams list.
     */
    override fun getQuery(user: User): FilterBuilder.() -> Filter = { inArray(FieldPath.documentId, user.teams) }

    override val deSerializer: DeserializationStrategy<Team> = Team.serializer()
    override val serializer: SerializationStrategy<Team> = Team.serializer()

    private lateinit var colorMap: Map<String, Color>
    private val defaultColor = Color(128, 128, 128, 204)

    /**
     * For example, stored color "3366ff" becomes "cc3366ff", which parses to 0xCC3366FF with alpha
     * 204, like the default. Text that is not hex throws NumberFormatException.
     */
    override fun itemsChanged() {
        // Team colors are stored as RGB hex; prefix an alpha byte before parsing as ARGB
        colorMap = items.associate { it.id to "cc${it.color}".lowercase().toLong(16).let {
            Color(it)
        } }
    }

    fun getTeamColor(teamId: String): Color {
        // Ids absent from the map fall back to the translucent gray default.
        return colorMap[teamId] ?: defaultColor
    }

    suspend fun modifyTeamUsers(
        team: String,
        newInvites: List<TeamInvite>?,
        removeUsers: List<String>?,
        removeInvites: List<String>?
    ) {
        // Null lists pass through unchanged, each invite keeps only its user id and email, and the
        // call's result is discarded.
        val callable = Firebase.functions("us-west1").httpsCallable("modifyTeamUsers")
        callable(
            InviteUsersRequest(
            team, newInvites?.map { Invite(it.userId, it.email) }, removeUsers, removeInvites
        ))
    }

}
