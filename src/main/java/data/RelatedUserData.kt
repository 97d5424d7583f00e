/*
 * Caches the related users returned by the "getRelatedUsers" callable, which receives the last
 * fetch time and returns the list. It adds lookups by account and by team, and a local edit that
 * removes one team from one user.
 */
package data

import dev.gitlive.firebase.functions.HttpsCallableReference
import kotlin.time.Duration.Companion.minutes

class RelatedUserData: FunctionDAO<RelatedUser>() {
    // Sends the last fetch time and decodes the returned list of related users
    override suspend fun callFunction(call: HttpsCallableReference, lastGetTime: Long): List<RelatedUser> =
        call(lastGetTime).data<List<RelatedUser>>()

    override val functionName get() = "getRelatedUsers"
    override val typeName get() = "RelatedUser"

    /**
     * Builds a placeholder user that carries only the given id plus fixed defaults, an empty team
     * list and a zero final value.
     */
    override fun buildUnknownItem(id: String) = RelatedUser(
        id,
        null,
        "Unknown",
        "Unknown",
        "333333",
        emptyList(),
        0L
    )

    override fun getItemName(item: RelatedUser) =
        item.name

    /**
     * Ten minutes, which is 600,000 ms.
     */
    override val maxReadInterval get() =
        10.minutes.inWholeMilliseconds

    fun findAccountUsers(actId: String) =
        items.filter{ it.account == actId }

    /**
     * Returns, in cached order, the ids of users whose teams list contains teamId.
     */
    fun findIdsByTeam(teamId: String) = items.mapNotNull{
        if (it.teams.contains(teamId)) {
            it.id
        } else {
            null
        }
    }

    /**
     * Only the matching user is replaced by a copy with every occurrence of teamId removed. If no
     * user matches, an unchanged list still goes to setupItems.
     */
    fun localRemoveTeamFromUser(userId: String, teamId: String) {
        setupItems(
            items.map {
                if (it.id == userId) {
                    it.copy(teams = it.teams.filter { it != teamId })
                } else {
                    it
                }
            }
        )
    }
}
