// Stands in for the team cloud functions: createTeam, deleteTeam (with the team's data), modifyTeamUsers and the
// team invites (getTeamInvites, manageTeamInvite), kept in the stub store under "teamInvites".
package backend

import data.Team
import data.TeamInvite
import dev.gitlive.firebase.firestore.StubStore
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

object Teams {
    private const val INVITES = "teamInvites"

    internal fun getTeam(id: String): Team? =
        StubStore.get("teams", id)?.let { json.decodeFromJsonElement(Team.serializer(), it).apply { this.id = id } }

    private fun getInvites(): List<TeamInvite> = StubStore.all(INVITES).map { (id, doc) ->
        json.decodeFromJsonElement(TeamInvite.serializer(), doc).apply { this.id = id }
    }

    /** Open invites sent to an email before it had a user, so a new user can see them. */
    internal fun invitesByEmail(email: String) =
        getInvites().filter { !it.deleted && it.userId == null && it.email == email.lowercase() }.map { it.id }

    internal fun teamsUpdate(teams: List<String>) = buildJsonObject { put("t", strings(teams)); put("m", now()) }

    private fun deletedNow() = buildJsonObject { put("d", true); put("m", now()) }

    private fun adminTeam(id: String): Team {
        val team = getTeam(id) ?: throw Exception("This team doesn't exist")
        if (caller().id !in team.admins) throw Exception("Only team admins can do this")
        return team
    }

    fun createTeam(team: Team): String {
        val me = caller()
        val id = StubStore.newId()
        StubStore.write {
            set("teams", id, doc(team))
            update("users", me.id, teamsUpdate(me.teams + id))
        }
        return id
    }

    fun deleteTeam(id: String): JsonElement {
        adminTeam(id)
        StubStore.write(removal(id))
        return JsonNull
    }

    /**
     * The writes that remove a team, its tasks, tag configs and tag value details and its invites, and take it out of
     * its members' teams; read now, applied in a later write.
     */
    internal fun removal(id: String): StubStore.Writer.() -> Unit {
        val data = listOf("tasks", "tagConfigs", "tagValueDetails").flatMap { c ->
            StubStore.all(c).filter { it.second.str("t") == id }.map { c to it.first }
        }
        val invites = getInvites().filter { it.teamId == id && !it.deleted }
        val members = allUsers().filter { id in it.teams }
        return {
            delete("teams", id)
            data.forEach { (c, docId) -> delete(c, docId) }
            invites.forEach { update(INVITES, it.id, deletedNow()) }
            members.forEach { update("users", it.id, teamsUpdate(it.teams - id)) }
        }
    }

    /** Invites sent to the caller or to the caller's teams, changed since the time sent; closed ones flagged "d". */
    fun getTeamInvites(since: Long): List<TeamInvite> {
        val me = caller()
        return getInvites().filter { (it.userId == me.id || it.teamId in me.teams) && it.lastModTime > since }
    }

    /** {"invite": id, "action": "accept" | "decline"} */
    fun manageTeamInvite(req: JsonObject): JsonElement {
        val me = caller()
        val invite = getInvites().firstOrNull { it.id == req.str("invite") && !it.deleted && it.userId == me.id }
            ?: throw Exception("This invite doesn't exist")
        when (req.str("action")) {
            "accept" -> {
                if (getTeam(invite.teamId) == null) throw Exception("This team doesn't exist")
                StubStore.write {
                    if (invite.teamId !in me.teams) update("users", me.id, teamsUpdate(me.teams + invite.teamId))
                    update(INVITES, invite.id, deletedNow())
                }
            }
            "decline" -> StubStore.write { update(INVITES, invite.id, deletedNow()) }
            else -> throw Exception("Unknown invite action")
        }
        return JsonNull
    }

    /** InviteUsersRequest: {"teamId", "newInvites": [{"userId", "email"}], "removeUsers": [id], "removeInvites": [id]} */
    fun modifyTeamUsers(req: JsonObject): JsonElement {
        val team = adminTeam(req.str("teamId")!!)
        fun list(key: String) = (req[key] as? JsonArray) ?: JsonArray(emptyList())
        val users = allUsers().associateBy { it.id }
        val newInvites = list("newInvites").map { it.jsonObject }.map { inv ->
            // Invitees see only invites addressed to their user id, so a known email is resolved to its user.
            val email = inv.str("email")?.lowercase()
            val userId = inv.str("userId") ?: email?.let { Accounts.findAuth(it)?.second?.str("u") }
            TeamInvite(StubStore.newId(), email ?: users[userId]?.email, userId, team.id, team.name, now())
        }
        val removeUsers = list("removeUsers").map { it.jsonPrimitive.content }
        val removeInvites = list("removeInvites").map { it.jsonPrimitive.content }
        StubStore.write {
            newInvites.forEach { set(INVITES, it.id, doc(it)) }
            removeUsers.forEach { id -> users[id]?.let { update("users", id, teamsUpdate(it.teams - team.id)) } }
            if (removeUsers.isNotEmpty()) update("teams", team.id, buildJsonObject { put("a", strings(team.admins - removeUsers.toSet())) })
            removeInvites.forEach { update(INVITES, it, deletedNow()) }
        }
        return JsonNull
    }
}
