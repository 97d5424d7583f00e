/*
 * Tap handler that passes a copy of its team to showTeamDetails on the showingDetails state.
 */
package screens.team

import androidx.compose.runtime.MutableState
import data.Team

internal class TeamTapAction(
    private val team: Team,
    private val showingDetails: MutableState<Boolean>
) : () -> Unit {
    override operator fun invoke() {
        showingDetails.showTeamDetails(team.copy())
    }
}
