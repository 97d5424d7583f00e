/*
 * Shows the team's user ids as a selection list labeled by user name, storing the picked id in
 * assignedTo and flagging the task as modified.
 */
package screens.board

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import components.SelectionList
import unnamed.AppData

@Composable
fun TaskDetailsAssignee(teamUsers: MutableState<List<String>>, assignedTo: MutableState<String>, modified: MutableState<Boolean>) {
    SelectionList(
        teamUsers.value,
        assignedTo.value,
        { id -> AppData.relUserData.getNameById(id) },
        { id ->
            modified.value = true
            assignedTo.value = id
        },
    )
}
