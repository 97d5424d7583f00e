/*
 * Drop callback that moves a dropped task relative to this task within the lane section and saves
 * the result, running on a coroutine launched in MainScope.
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

class DropHandler(
    private val task: Task,

    private val laneSection: LaneSection,

    private val tasks: SnapshotStateList<Task>,

    private val forceRender: MutableState<Int>
) : (DragDirection, Task?) -> Unit {
    override fun invoke(inBoundState: DragDirection, droppedItem: Task?) {
        // A null drop carries nothing to move, so it is ignored.
        if (droppedItem == null) return
        MainScope().launch {
            try {
                // The third argument is true for every direction except BOTTOM, so a NONE drop is
                // handled the same as TOP.
                AppData.taskData.update(
                    AppData.taskData.moveTask(
                        droppedItem,
                        task,
                        inBoundState != DragDirection.BOTTOM,
                        laneSection.section,
                        tasks
                    )
                )
            } catch (e: TaskMoveCanceledException) {
                // Incrementing the shared counter changes observed state, so readers recompose
                // after the move is canceled.
                forceRender.value++
            }
        }
    }
}
