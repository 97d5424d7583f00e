/*
 * Shows the teams the user belongs to and a dialog for creating or editing one. TeamsScreen lists
 * AppData.teamData items and opens TeamDetails through showTeamDetails, which sets a shared
 * Boolean state that hides the list spinner while the dialog is open. TeamDetails edits local
 * copies of the team's name, color, sections, admins, members and invites, and writes them into
 * the Team only when saving. Saving runs on a background coroutine that creates or updates the
 * team, then sends member and invite changes before calling onFinish, which closes the dialog and
 * clears the shared flag.
 */
package screens.team

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Undo
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import components.AppProgressIndicator
import components.ClearIconButton
import components.ColorPicker
import components.DialogCard
import components.ErrorMessage
import components.ExplainBlock
import components.FilteredEditableListSection
import components.LeftLabeledItem
import components.ListSection

import data.Account
import data.Team
import data.TeamInvite

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import unnamed.AppData
import unnamed.Logger
import unnamed.TeamManager
import unnamed.UserManager

@Composable
fun TeamsScreen(){
    val teams = AppData.teamData.items
    val showingDetails = remember { mutableStateOf(false) }
    // The spinner replaces the list only while auth is updating and no details dialog is open, so
    // opening a dialog during an auth update does not blank the list behind it.
    val showListSpinner = remember { derivedStateOf {
            !showingDetails.value && AppData.isUpdatingAuth } }

    Column {
        ExplainBlock("These are teams you are a member of.\n" +
                "You can only edit those you are an admin on.\n" +
                "You can also create new teams, which you'll be an admin on.\n" +
                "Teams are owned by their admins, not by an account.")
        Row(modifier = Modifier.height(IntrinsicSize.Min)) {
            ClearIconButton(Icons.Default.Add, "Add Team",
                onClick = remember(showingDetails) {{
                    // Adding is refused once the team count reaches the account's maxUserTeams;
                    // for example, with a limit of 3 and 3 teams, the limit message is shown and
                    // no dialog opens.
                    if (AppData.teamData.items.count() >=
                            (AppData.accountData.item as Account).maxUserTeams) {
                        AppData.showDialogMessage(
                            UserManager.getMaxUserTeamsMessage(
                                (AppData.accountData.item as Account).maxUserTeams))
                    } else {
                        // An empty id is what TeamDetails treats as a new team, and listing the
                        // current user as admin lets save pass its admin check.
                        showingDetails.showTeamDetails(Team(id = "", name = "", admins = listOf(AppData.user.id)))
                    }
                }}
            )
        }
        if (showListSpinner.value) {
            Row(Modifier.padding(20.dp)) { AppProgressIndicator() }
        } else {
            LazyColumn(Modifier.fillMaxSize().padding(10.dp)) {
                items(teams) { team ->
                    Row(Modifier.fillMaxWidth().padding(vertical = 10.dp)
                        .clickable(onClick = TeamTapAction(team, showingDetails))
                    ) {
                        Text(team.name)
                    }
                }
            }
        }
    }
}

/**
 * Sets the flag before showing the dialog; the onFinish given to TeamDetails both hides the dialog
 * and resets the flag, so every caller of onFinish also restores the list view.
 */
fun MutableState<Boolean>.showTeamDetails(team: Team) {
    value = true
    AppData.showDialog {
        TeamDetails(team, onFinish = {
            AppData.hideDialog()
            value = false
        } )
    }
}

@Composable
fun TeamDetails(team: Team, onFinish: () -> Unit) {
    // All edits go to these remembered copies, so the passed Team stays unchanged until fillTeam
    // runs during a save.
    var name by remember { mutableStateOf(team.name) }
    var color by remember { mutableStateOf(team.color) }
    val sections = remember { team.sections.toMutableStateList() }
    val doneSection = remember { mutableStateOf(team.doneSection) }
    val admins = remember { team.admins.toMutableStateList() }
    // Both member lists are rebuilt when relUserData items change, which discards unsaved member
    // removals. For a new team the current user is added to users but not to origUsers, so it
    // never appears in removeUsers.
    val origUsers = remember(AppData.relUserData.items) {
        AppData.relUserData.findIdsByTeam(team.id) }
    val users = remember(AppData.relUserData.items) {
        origUsers.toMutableList().let {
            if (team.id == "") it.add(AppData.user.id)
            it.toMutableStateList()
        }
    }
    val origTeamInvites = remember(AppData.teamInviteData.items) {
        AppData.teamInviteData.getInvitesForTeam(team.id) }
    // Unlike origTeamInvites, this list is remembered once, so after an invite reload the save
    // diff compares the edited list against the newer originals.
    val teamInvites = remember { origTeamInvites.toMutableStateList() }

    var editSectionIndex: Int? = remember { null }

    var saving by remember { mutableStateOf(false) }
    // Set by each edit handler; if it stays false, closing the dialog skips all server calls and
    // just finishes.
    val modified = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }
    val showColorPicker = remember { mutableStateOf(false) }

    // Copies the edited state into the team, dropping blank section names; for example, sections
    // ["A", "", "B"] are saved as ["A", "B"].
    fun fillTeam() {
        team.name = name
        team.color = color
        team.sections = sections.filter { it.isNotEmpty() }
        team.doneSection = doneSection.value
        team.admins = admins
    }

    fun save() {
        // Only an admin with changes saves; everyone else falls through to the else branch and
        // simply closes.
        if (modified.value && team.admins.contains(AppData.user.id)) {
            CoroutineScope(Dispatchers.Default).launch {
                message.value = null
                saving = true
                try {
                    val isNew = team.id == ""
                    // A blank name leaves the dialog open with a message and nothing sent.
                    if (name.trim().isEmpty()) {
                        message.value = "Name is required"
                        saving = false
                    } else {
                        if (isNew) {
                            fillTeam()
                            team.id = TeamManager.createTeam(team)
                        } else {
                            // Computed before fillTeam, so team.sections still holds the saved
                            // list. With saved sections [A, B, C] and edited [A, C],
                            // removedSections is [B], and any task of this team in B stops the
                            // save.
                            val removedSections = team.sections.filter {
                                !sections.contains(it) }
                            var illegalSection = ""
                            if (removedSections.any()) {
                                val tasks = AppData.taskData.findByTeam(team.id)
                                // any stops at the first matching task, so the message names the
                                // section of that task only.
                                val hasTasks = tasks.any {
                                    if (removedSections.contains(it.section)) {
                                        illegalSection = it.section
                                        true
                                    } else {
                                        false
                                    }
                                }
                                if (hasTasks) {
                                    saving = false
                                    message.value = "Can't remove section \"$illegalSection\" " +
                                            "because it has tasks in it."
                                    // Leaving here skips fillTeam, so the team object keeps its
                                    // saved sections; the finally block still clears saving.
                                    return@launch
                                }
                            }
                            fillTeam()
                            AppData.teamData.update(team)
                        }
                        // ifEmpty turns an empty difference into null, so modifyTeamUsers receives
                        // null for each list with no change and the check below is a null test.
                        val removeUsers = origUsers.filter { !users.contains(it) }.ifEmpty{ null }
                        // Temporary invites have no place in origTeamInvites, so removing one
                        // before saving puts it in neither list and sends nothing.
                        val removeInvites = origTeamInvites.filter { !teamInvites.contains(it) }
                            .ifEmpty{ null }
                        val addInvites = teamInvites.filter { !origTeamInvites.contains(it) }
                            .ifEmpty{ null }
                        val addOrRemoveUsers = removeUsers != null || removeInvites != null ||
                                addInvites != null
                        // A new team always reloads invites, even with no member changes.
                        if (addOrRemoveUsers || isNew) {
                            // Pause before changing members and reloading invites
                            delay(3000)
                            if (addOrRemoveUsers) {
                                AppData.teamData.modifyTeamUsers(
                                    team.id, addInvites, removeUsers, removeInvites?.map { it.id })
                                // Removed users also lose this team in the local cache, after the
                                // server call succeeds.
                                removeUsers?.forEach {
                                    AppData.relUserData.localRemoveTeamFromUser(it, team.id)
                                }
                            }
                            AppData.teamInviteData.loadLatestData()
                        }
                        // Reached only after a successful save; failures and the name check leave
                        // the dialog open with a message.
                        onFinish()
                    }
                } catch (e: Exception) {
                    message.value = "Trouble saving team"
                    // The message doubles as the log text; the finally block then hides the
                    // spinner so the form and message show again.
                    Logger.error(message.value!!, e)
                } finally {
                    saving = false
                }
            }
        } else {
            saving = false
            onFinish()
        }
    }

    // Deletes the team and its associated data through TeamManager and closes the dialog; on
    // failure the dialog stays open with a message.
    fun delete() {
        CoroutineScope(Dispatchers.Default).launch {
            message.value = null
            saving = true
            try {
                TeamManager.deleteTeamAndAssociatedData(team.id)
                onFinish()
            } catch (e: Exception) {
                message.value = "Trouble deleting team"
                Logger.error(message.value!!, e)
            } finally {
                saving = false
            }
        }
    }

    fun ifMoreUsersAllowed(
        users: List<String>,
        teamInvites: List<TeamInvite>,
        action: () -> Unit
    ) {
        // Pending invites count toward the limit as if they were members; with maxTeamUsers of 10,
        // 7 users and 3 invites give 10, so the limit message is shown instead of running the
        // action.
        val userCount = users.count()
        val inviteCount = teamInvites.count()
        if (userCount + inviteCount >= (AppData.accountData.item as Account).maxTeamUsers) {
            AppData.showDialogMessage("""
                This team can have up to ${(AppData.accountData.item as Account).maxTeamUsers} members.
                Email support@company.example to request a higher limit."""
                .trimIndent()
            )
        } else {
            action()
        }
    }

    // Closing the card is the save action, so dismissing the dialog commits changes when modified
    // is set.
    DialogCard(onClose = remember(team, onFinish, origUsers, users, origTeamInvites) {{ save() }}) {
        // While saving, the spinner replaces the whole form, which keeps further edits out during
        // the request.
        if (saving) {
            Row(Modifier
                .padding(vertical = 20.dp)
                .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceAround
            ) { AppProgressIndicator() }
        }
        else {
            Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                message.value?.let { ErrorMessage(it) }

                LeftLabeledItem(label = "Name") {
                    TeamNameField(name, { name = it }, modified)
                }

                LeftLabeledItem(label = "Color") {
                    TeamColorField(color, showColorPicker)
                }

                // Adding a section appends "New" at the end, and editSectionIndex records that
                // position.
                ListSection("Sections", "Add Section",
                    { editSectionIndex = sections.size; sections.add("New") },
                ) {
                    teamSectionsContent(sections, modified, editSectionIndex, doneSection)
                }

                // Admin candidates come only from the team's users whose names contain the term,
                // ignoring case, and who are not already admins; an empty term offers none.
                FilteredEditableListSection("Admins",
                    filterItems = { term ->
                        if (term.isEmpty()) emptyList() else
                            users.filter { userId ->
                                AppData.relUserData.getById(userId).name
                                    .lowercase().contains(term.lowercase()) &&
                                        !admins.contains(userId)
                            }
                    },
                    curItems = admins,
                    getItemLabel = { AppData.relUserData.getNameById(it) },
                    isRemovable = { AppData.user.id != it },
                    onAddSelection = { id, _ ->
                        // Admins are picked from the team's users, so no member is added.
                        admins.add(id)
                        modified.value = true
                    },
                    onRemove = {
                        admins.remove(it)
                        modified.value = true
                    }
                )

                // Candidates are all known users whose names match and who have no pending invite
                // here. Adding a user creates an invite rather than changing users, so membership
                // changes only after the server processes the invite on save.
                FilteredEditableListSection("Users",
                    filterItems = { term ->
                        if (term.isEmpty()) emptyList() else
                            AppData.relUserData.items.filter { (teamInvites.isEmpty() ||
                                    teamInvites.none { invite -> invite.userId == it.id }) &&
                                    it.name.lowercase().contains(term.lowercase())
                            }.map { it.id }
                    },
                    curItems = users,
                    getItemLabel = { AppData.relUserData.getNameById(it) },
                    isRemovable = { AppData.user.id != it },
                    onAddNew = { email, _ ->
                        if (email.isNotEmpty()) {
                            // An email entry becomes an invite with only the email set.
                            ifMoreUsersAllowed(users, teamInvites) {
                                teamInvites.add(createTempInvite(email = email))
                                modified.value = true
                            }
                        }
                    },
                    onAddSelection = { userId, _ ->
                        ifMoreUsersAllowed(users, teamInvites) {
                            teamInvites.add(createTempInvite(userId = userId))
                            modified.value = true
                        }
                    },
                    onRemove = {
                        users.remove(it)
                        modified.value = true
                    }
                )

                if (teamInvites.isNotEmpty()) {
                    // Invites are labelled by user name when they carry a user id, otherwise by
                    // email, and "Unknown" when both are missing.
                    FilteredEditableListSection("Invited Users",
                        curItems = teamInvites,
                        getItemLabel = {
                            if (it.userId!= null) AppData.relUserData.getNameById(it.userId!!)
                            else it.email ?: "Unknown" },
                        onRemove = { teamInvites.remove(it); modified.value = true })
                }

                Row(modifier=Modifier.fillMaxWidth().padding(top=10.dp)) {
                    if (modified.value) {
                        // Cancel finishes without save, so the local edits are dropped and the
                        // team object is left as it was.
                        ClearIconButton(Icons.AutoMirrored.Filled.Undo, "Cancel Edit",onClick = onFinish)
                    }
                    Spacer(Modifier.weight(1.0f))
                    ClearIconButton(Icons.Default.Delete, "Delete Team",
                        onClick = { delete() })
                }
            }
        }
    }

    // The picker sits outside the card; choosing a color updates it, marks the form modified and
    // closes the picker.
    if (showColorPicker.value) {
        ColorPicker(color,
            { showColorPicker.value = false },
            { color = it; modified.value = true; showColorPicker.value = false })
    }

    // Runs once on entering composition; if the refresh changes relUserData or teamInviteData
    // items, the keyed member and invite originals above are recomputed.
    LaunchedEffect(true) {
        AppData.relUserData.verifyFreshness()
        AppData.teamInviteData.verifyFreshness()
    }
}

/**
 * Empty id and teamId mark an invite that exists only locally; callers set either userId or email.
 */
fun createTempInvite(userId: String? = null, email: String? = null): TeamInvite {
    val invite = TeamInvite(id = "", teamId = "")
    invite.userId = userId
    invite.email = email
    return invite
}
