/*
 * Fetches team invites through a callable cloud function via the FunctionDAO base, filters them by
 * team, and sends accept or decline actions for a chosen invite. Each action first suppresses
 * session-state indicators, then calls manageTeamInvite with a serialized request carrying the
 * invite id and action.
 */
package data

import dev.gitlive.firebase.functions.HttpsCallableReference
import kotlinx.serialization.Serializable
import kotlin.time.Duration.Companion.minutes
import unnamed.AppData

class TeamInviteData : FunctionDAO<TeamInvite>() {
    // Sends the last fetch time and decodes the returned invites
    override suspend fun callFunction(call: HttpsCallableReference, lastGetTime: Long): List<TeamInvite> =
        call(lastGetTime).data<List<TeamInvite>>()

    override val functionName = "getTeamInvites"
    override val typeName = "TeamInvite"
    override fun buildUnknownItem(id: String) = TeamInvite(id, "Unknown", null, "", "", 0L)
    /**
     * Uses the user id when present, otherwise the email; throws if both are null.
     */
    override fun getItemName(item: TeamInvite) = item.userId ?: item.email!!
    /**
     * Ten minutes, which is 600,000 milliseconds.
     */
    override val maxReadInterval = 10.minutes.inWholeMilliseconds

    /**
     * Filters only the already loaded items; returns an empty list when no invite matches.
     */
    fun getInvitesForTeam(teamId: String) = items.filter { it.teamId == teamId }

    suspend fun acceptInvite(inviteId: String) {
        AppData.temporarilySuppressSessionStateIndicators()
        getFunctionCallable("manageTeamInvite")(ManageInviteRequest(inviteId, "accept"))
    }

    suspend fun declineInvite(inviteId: String) {
        AppData.temporarilySuppressSessionStateIndicators()
        getFunctionCallable("manageTeamInvite")(ManageInviteRequest(inviteId, "decline"))
    }

    @Serializable
    private class ManageInviteRequest(val invite: String, val action: String)
}
