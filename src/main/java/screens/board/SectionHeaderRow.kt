/*
 * Draws the header of one board section as a full-width row with a bottom border: a collapse
 * toggle, the section name in bold, and an add-task button pushed to the right. Collapse state
 * lives in two places: the sectionsClosed map that drives this UI, and the local user config's
 * closedSections, keyed per filter and section. The add button builds a new Task prefilled for
 * this section and passes it to showTaskDetails rather than saving it.
 */
package screens.board

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import components.ClearIconButton
import components.bottomBorder
import data.Task
import data.TaskFilter
import unnamed.AppData

internal class SectionHeaderRow(
    private val sectionsClosed: SnapshotStateMap<String, Boolean>,
    private val item: SectionTask,
    private val filter: TaskFilter,
    private val showTaskDetails: (Task) -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val modifier = Modifier.fillMaxWidth()
            .bottomBorder(1.dp, MaterialTheme.colorScheme.onSurface)
            .padding(horizontal = 5.dp)
            .padding(top = 30.dp)
            .padding(bottom = 10.dp)
        Row(modifier = modifier, horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top) {
            // The map must already hold an entry for every shown section; a missing key throws
            // here.
            val closed = sectionsClosed[item.section.section]!!
            val icon = if (closed) Icons.Default.KeyboardArrowRight else Icons.Default.KeyboardArrowDown
            ClearIconButton(
                image = icon, description = "Toggle Tasks",
                onClick = remember(closed, sectionsClosed, item, filter) {{
                    if (closed) {
                        sectionsClosed[item.section.section] = false
                        // Opening deletes the persisted entry rather than storing false; for
                        // filter id f1 and section Done the key is "f1:Done".
                        AppData.localUserConfig.closedSections.remove("${filter.id}:${item.section.section}")
                    } else {
                        sectionsClosed[item.section.section] = true
                        AppData.localUserConfig.closedSections["${filter.id}:${item.section.section}"] = true
                    }
                }}
            )
            Text(item.section.section, fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            ClearIconButton(
                image = Icons.Default.Add, description = "Add Task",
                onClick = remember(showTaskDetails, item, filter) {{
                    val newTask = Task()
                    newTask.section = item.section.section
                    newTask.assignedTo = AppData.user.id
                    // Uses the filter's first team, else the first team overall, which throws when
                    // no teams exist.
                    newTask.team = if (filter.teams.isNotEmpty()) {
                        filter.teams[0]
                    } else {
                        AppData.teamData.items[0].id
                    }
                    showTaskDetails(newTask)
                }}
            )
        }
    }
}
