/*
 * Accepts an invite through the shared team-invite store, calls onUpdate, then reloads the latest
 * invite data.
 */
package screens.invite

import androidx.compose.runtime.MutableState
import data.TeamInvite
import unnamed.AppData
import unnamed.Logger

internal suspend fun acceptInvite(
  invite: TeamInvite,
  onUpdate: () -> Unit,
  onError: (String) -> Unit,
  updating: MutableState<Boolean>
) {
  try {
    AppData.teamInviteData.acceptInvite(invite.id)
    onUpdate()
    AppData.teamInviteData.loadLatestData()
  } catch (e: Exception) {
    onError("Trouble accepting invite")
    Logger.error("Trouble accepting invite", e)
  } finally {
    // Runs after success or failure, so the busy flag always clears.
    updating.value = false
  }
}
