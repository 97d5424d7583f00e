/*
 * Renders one tag of a task's tag list, editing the shared SnapshotStateList in place and flagging
 * the task modified on any save or removal.
 */
package screens.board

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import data.Tag
import data.Task

class TaskDetailsTagItem(private val task: Task, private val tags: SnapshotStateList<Tag>, private val modified: MutableState<Boolean>) {
    @Composable
    operator fun invoke(i: Int, tag: Tag) {
        TagView(
            Modifier.padding(top = 10.dp),
            tag, task.team,
            { savedTag, clearDialog ->
                modified.value = true
                // Replaces by index i, so i must still match this tag's position in tags.
                tags[i] = savedTag
                // Saving without the button appends a fresh empty tag after this one
                if (!clearDialog) {
                    tags.add(i + 1, Tag())
                }
            },
            {
                modified.value = true
                // Removes by value, not index, so the first element equal to tag is the one
                // dropped.
                tags.remove(tag)
            },
        )
    }
}
