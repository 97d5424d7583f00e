/*
 * Picks a team by name from AppData.teamData, storing its id and marking modified.
 */
package screens.board

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import components.SelectionList
import unnamed.AppData

@Composable
fun TaskDetailsTeamSelector(teamId: MutableState<String>, modified: MutableState<Boolean>) {
    SelectionList(
        AppData.teamData.items,
        AppData.teamData.getById(teamId.value)!!,
        { t -> t.name },
        { t ->
            modified.value = true
            teamId.value = t.id
        })
}
