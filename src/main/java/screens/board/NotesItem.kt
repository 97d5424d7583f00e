/*
 * Renders one entry of a notes list as a divider, a row with the comment's time and author, the
 * clickable comment text, and a footer with the task name and, in some cases, the task's team.
 * NotesItem holds the list, the task-detail callback and the active filter, and is called like a
 * function with an index, so a lazy list can draw each position through it. A click on the text is
 * handled by a NotesViewItemClick built from the callback and the entry.
 */
package screens.board

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp

import components.AppFormatter

import data.Task
import data.TaskFilter

import unnamed.AppData

class NotesItem(
    private val items: List<TaskComment>,
    private val showTaskDetails: (Task) -> Unit,
    private val filter: TaskFilter
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must lie within items, or this throws IndexOutOfBoundsException.
        val item = items[index]

        Column(
            modifier = Modifier.padding(bottom = 20.dp)
        ) {
            Spacer(
                modifier = Modifier
                    .height(1.dp)
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f))
            )
            // The 0.7 alpha dims this metadata row against the full-opacity comment text below it.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .alpha(0.7f)
                    .padding(top = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = AppFormatter.formatDateTime(item.comment.time),
                    style = MaterialTheme.typography.bodySmall
                )
                // The comment stores only an author id, which is turned into a display name here.
                Text(
                    text = AppData.relUserData.getNameById(item.comment.author),
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // The handler is remembered with showTaskDetails and item as keys, so recompositions
            // of the same entry reuse one handler object, and a new entry or callback builds a
            // fresh one.
            val onClick = remember(showTaskDetails, item) {
                NotesViewItemClick(showTaskDetails, item)
            }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onClick)
                    .padding(top = 5.dp, bottom = 7.dp)
            ) {
                Text(text = item.comment.text)
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .alpha(0.7f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = item.task.name,
                    style = MaterialTheme.typography.bodySmall
                )
                // The team name appears only when the filter holds more than one team, and with
                // zero or one team the footer shows just the task name.
                if (filter.teams.size > 1) {
                    // The weighted spacer takes the free width, pushing the team name to the right
                    // edge.
                    Spacer(modifier = Modifier.weight(1f))
                    Text(
                        text = AppData.teamData.getNameById(item.task.team),
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    }
}
