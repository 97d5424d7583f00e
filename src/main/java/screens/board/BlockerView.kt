/*
 * Shows one blocker of a task as a row that switches between two modes. In edit mode it shows an
 * autocomplete field that searches the team's tasks. In view mode it shows the task name with a
 * done marker and a remove button. Picking a suggestion stores its name locally, leaves edit mode
 * and reports the picked task through onChange.
 */
package screens.board

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import components.AutoCompleteTextField
import components.ClearIconButton
import data.Task
import data.Team
import kotlinx.coroutines.delay
import unnamed.AppData

@Composable
fun BlockerView(
    modifier: Modifier = Modifier, task: Task, team: Team,
    onDetails: (Task) -> Unit, onChange: (Task) -> Unit, onRemove: () -> Unit
) {
    // Set once from the task; after that, only picking a suggestion changes it.
    var name by remember { mutableStateOf(task.name) }
    // A task whose id is empty starts in edit mode; any other task starts as plain text.
    var editing by remember { mutableStateOf(task.id == "") }
    // Remembered, so the field and the effect keep the same requester across recompositions.
    val taskFocusRequester = remember { FocusRequester() }
    Row(modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically) {
        if (editing) {
            AutoCompleteTextField(Modifier.weight(1f).focusRequester(taskFocusRequester), "Task",
                task, { it.name }, { typed ->
                // Suggest unfinished tasks of the team whose name contains the typed text
                if (typed.isNotEmpty()) {
                    val lower = typed.lowercase()
                    // Matching ignores case, so typing "API" matches "Fix api calls"; tasks in the
                    // team's done section are left out, and empty input gives no suggestions.
                    AppData.taskData.findByTeam(team.id).filter {
                        it.section != team.doneSection &&
                                it.name.lowercase().contains(lower)
                    }
                }
                else listOf()
            }, null, null, { _, _ -> onRemove() }) { task, _ ->
                name = task.name
                // Leaving edit mode swaps the field for the read-only row, which then shows the
                // picked name.
                editing = false
                onChange(task)
            }
            // The constant key runs this once each time the field enters composition, and the
            // delay comes before the focus request.
            LaunchedEffect(true) {
                delay(200)
                taskFocusRequester.requestFocus()
            }
        }
        else {
            // A 20 dp spacer stands in for the check mark, so unfinished names line up with
            // finished ones.
            if (task.section == team.doneSection) {
                Icon(Icons.Default.Check, "Task Complete",
                    Modifier.width(20.dp).clip(MaterialTheme.shapes.small))
            } else Spacer(Modifier.width(20.dp))
            // Shows the local name rather than task.name, so a picked suggestion appears before
            // the parent passes a new task back.
            Text(name, modifier = Modifier.clickable { onDetails(task) }.padding(end = 10.dp))
            ClearIconButton(Icons.Default.Remove, "Remove Task", onClick = { onRemove() })
        }
    }
}
