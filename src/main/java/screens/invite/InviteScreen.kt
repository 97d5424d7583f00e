/*
 * Lists the signed-in user's pending team invites and lets them accept or decline each one.
 * InviteScreen filters the shared invite data down to this user and renders one InviteRow per
 * invite. Row errors are collected into a single message shown above the list. Each InviteRow
 * keeps its own loading flag and hands the accept or decline work, together with its callbacks, to
 * coroutines launched outside the composition.
 */
package screens.invite

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import components.AppProgressIndicator
import components.ClearIconButton
import components.ErrorMessage
import components.ExplainBlock

import data.Account
import data.TeamInvite

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import unnamed.AppData
import unnamed.UserManager

@Composable
fun InviteScreen() {
    // Used as the remember key, so the filtered list is rebuilt only when this items value changes
    // between recompositions.
    val allTeamInvites = AppData.teamInviteData.items
    // Only the invites addressed to the signed-in user
    val teamInvites = remember(allTeamInvites) {
        AppData.teamInviteData.items.filter { it.userId == AppData.user.id }.toMutableList()
    }
    // Shared by every row, so a later error replaces an earlier one; it is shown only while at
    // least one invite is listed.
    val errorMessage = remember { mutableStateOf<String?>(null) }

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        ExplainBlock("When an admin for another team adds you to that team, you'll receive an invite here.")

        if (teamInvites.isEmpty()) {
            ExplainBlock("You don't currently have any invites.")
        } else {
            errorMessage.value?.let { ErrorMessage(it) }

            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(10.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Rows are matched by position, since no key is given.
                items(teamInvites) { invite ->
                    InviteRow(
                        invite,
                        onUpdate = { teamInvites.remove(invite) },
                        onError = { errorMessage.value = it }
                    )
                }
            }
        }
    }

    // A constant key makes this run once, when the screen first enters the composition.
    LaunchedEffect(true) {
        AppData.teamInviteData.verifyFreshness()
    }
}

@Composable
fun InviteRow(invite: TeamInvite, onUpdate: () -> Unit, onError: (String)->Unit) {
    // Per-row flag; while true, both buttons are replaced by a spinner, so a second tap cannot
    // start another request for the same invite.
    val loading = remember { mutableStateOf(false) }
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Row(modifier = Modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            Text(text = invite.teamName, modifier = Modifier)
            Spacer(modifier = Modifier.weight(1f))
            if (loading.value) {
                AppProgressIndicator(25.dp)
            } else {
                ClearIconButton(Icons.Default.Check, "Accept Invite") {
                    // Joining is refused once the account's team limit is reached
                    if (AppData.teamData.items.size >= (AppData.accountData.item as Account).maxUserTeams) {
                        // For example, with maxUserTeams of 3 and three teams already loaded, 3 >=
                        // 3, so the dialog appears and no request is sent.
                        AppData.showDialogMessage(UserManager.getMaxUserTeamsMessage((AppData.accountData.item as Account).maxUserTeams))
                    } else {
                        loading.value = true
                        // Each tap creates a new MainScope, so the coroutine is not cancelled if
                        // this row or screen leaves the composition.
                        MainScope().launch {
                            // Reloads the invites on success, so the handled one leaves the list;
                            // loading is cleared on both success and failure.
                            acceptInvite(invite, onUpdate, onError, loading)
                        }
                    }
                }
                // Declining has no team-limit check and starts right away.
                ClearIconButton(Icons.Default.Delete, "Decline Invite") {
                    loading.value = true
                    MainScope().launch {
                        declineInvite(invite, onUpdate, onError, loading)
                    }
                }
            }
        }
    }
}
