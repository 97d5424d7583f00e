// Stands in for the account and user cloud functions: getAccount, getRelatedUsers, the admin's user management and
// closeAccount. Billing is a stand-in that answers unpaid: nothing here gives an account a payment method.
package backend

import data.Account
import data.RelatedUser
import data.User
import dev.gitlive.firebase.firestore.StubStore
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import unnamed.CreateUserRequest
import unnamed.UpdateUserRequest

object Users {
    private fun adminAccount(me: User): Account {
        val account = json.decodeFromJsonElement(Account.serializer(), StubStore.get("accounts", me.account)!!)
        if (me.id !in account.admins) throw Exception("Only account admins can do this")
        return account
    }

    private fun accountUser(account: Account, id: String) =
        getUser(id)?.takeIf { it.account == account.id && !it.deleted } ?: throw Exception("This user doesn't exist")

    private fun adminsUpdate(admins: List<String>) = buildJsonObject { put("a", strings(admins)); put("m", now()) }

    fun getAccount(): JsonObject = StubStore.get("accounts", caller().account)!!

    /**
     * Users of the caller's account and of the caller's teams changed since the time sent; deleted ones flagged "d".
     * When the caller changed since then (its teams may have), all of them, so that users who became related come too.
     */
    fun getRelatedUsers(since: Long): List<RelatedUser> {
        val me = caller()
        return allUsers().filter {
            (it.account == me.account || it.teams.any { t -> t in me.teams }) && (it.lastModTime > since || me.lastModTime > since)
        }.map { RelatedUser.fromFullUser(it) }
    }

    /** A new user of the caller's account, with an unverified email; needs payment set up. */
    fun adminCreateUser(req: CreateUserRequest): String {
        val account = adminAccount(caller())
        if (!account.isPaymentSetup) throw Exception("Payment must be set up before users can be added")
        if (allUsers().count { it.account == account.id && !it.deleted } >= account.maxUsers) {
            throw Exception("This account can have up to ${account.maxUsers} users")
        }
        if (Accounts.findAuth(req.email) != null) throw Exception("A user with this email already exists")
        val uid = StubStore.newId()
        val userId = StubStore.newId()
        val time = now()
        val invites = Teams.invitesByEmail(req.email)
        StubStore.write {
            set(Accounts.AUTH_USERS, uid, Accounts.authDoc(uid, req.email, req.pass, false, userId))
            set("users", userId, doc(User(name = req.name, email = req.email.lowercase(), account = account.id,
                color = Accounts.randomColor(), authUser = uid, lastModTime = time)))
            if (req.isAdmin) update("accounts", account.id, adminsUpdate(account.admins + userId))
            invites.forEach { update("teamInvites", it, buildJsonObject { put("u", userId); put("m", time) }) }
        }
        return userId
    }

    fun adminUpdateUser(req: UpdateUserRequest): JsonElement {
        val account = adminAccount(caller())
        val user = accountUser(account, req.id)
        Accounts.findAuth(req.email)?.let { if (it.first != user.authUser) throw Exception("A user with this email already exists") }
        val admins = if (req.isAdmin) (account.admins + user.id).distinct() else account.admins - user.id
        StubStore.write {
            update("users", user.id, buildJsonObject { put("n", req.name); put("e", req.email.lowercase()); put("m", now()) })
            update(Accounts.AUTH_USERS, user.authUser, buildJsonObject {
                put("e", req.email.lowercase())
                req.pass?.let { put("p", Accounts.hash(user.authUser, it)) }
            })
            if (admins != account.admins) update("accounts", account.id, adminsUpdate(admins))
        }
        return JsonNull
    }

    /** Removes the user's sign-in and marks the user deleted, so getRelatedUsers reports it. */
    fun deleteUser(id: String): JsonElement {
        val account = adminAccount(caller())
        val user = accountUser(account, id)
        val teams = StubStore.all("teams").map { it.first }.mapNotNull { Teams.getTeam(it) }.filter { id in it.admins }
        StubStore.write {
            delete(Accounts.AUTH_USERS, user.authUser)
            update("users", id, buildJsonObject { put("d", true); put("m", now()) })
            if (id in account.admins) update("accounts", account.id, adminsUpdate(account.admins - id))
            teams.forEach { team -> update("teams", team.id, buildJsonObject { put("a", strings(team.admins - id)) }) }
        }
        return JsonNull
    }

    /**
     * Closes the caller's account: its users lose their sign-in and are marked deleted, teams with no other members
     * are removed with their data, and the account is marked deleted.
     */
    fun closeAccount(): JsonElement {
        val account = adminAccount(caller())
        val users = allUsers().filter { !it.deleted }
        val (closing, others) = users.partition { it.account == account.id }
        val closingIds = closing.map { it.id }.toSet()
        val (dropped, kept) = closing.flatMap { it.teams }.distinct().partition { t -> others.none { t in it.teams } }
        val removals = dropped.map { Teams.removal(it) }
        val keptTeams = kept.mapNotNull { Teams.getTeam(it) }
        StubStore.write {
            removals.forEach { it() }
            keptTeams.forEach { team -> update("teams", team.id, buildJsonObject { put("a", strings(team.admins - closingIds)) }) }
            closing.forEach {
                delete(Accounts.AUTH_USERS, it.authUser)
                update("users", it.id, buildJsonObject { put("d", true); put("t", strings(it.teams - dropped.toSet())); put("m", now()) })
            }
            update("accounts", account.id, buildJsonObject { put("d", true); put("m", now()) })
        }
        return JsonNull
    }
}
