/*
 * Handles a task dropped next to this task, and does nothing when no item was dropped. On the main
 * coroutine scope it asks the task data to move the dropped task into this section's list, then
 * publishes the updated list. A canceled move instead bumps a counter so the row redraws at its
 * old place.
 */
package screens.board

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import components.DragDirection
import data.Task
import data.TaskMoveCanceledException
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import unnamed.AppData

internal class TaskDropHandler(
    private val task: Task,
    private val section: LaneSection,
    private val tasks: SnapshotStateList<Task>,
    private val forceRender: MutableState<Int>
) : (DragDirection, Task?) -> Unit {

    override fun invoke(inBoundState: DragDirection, droppedItem: Task?) {
        if (droppedItem != null) {
            MainScope().launch {

                // Try to move the task accordingly on the UI
                try {
                    // The flag is true for every drag direction except BOTTOM, so TOP and NONE are
                    // treated alike.
                    val updatedTasks = AppData.taskData.moveTask(
                        droppedItem,
                        task,
                        inBoundState != DragDirection.BOTTOM,
                        section.section,
                        tasks
                    )

                    // publish the change
                    AppData.taskData.update(updatedTasks)

                } catch (ex: TaskMoveCanceledException) {
                    // force redraw to go back to old position
                    forceRender.value += 1
                }
            }
        }
    }
}
