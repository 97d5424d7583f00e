/*
 * Moves a task to the spot held by the shared top-marker index and saves it, then decrements the
 * marker when the task's own index lies before it.
 */
package screens.board

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import data.Task
import data.TaskMoveCanceledException

import unnamed.AppData

class MarkerMove(
    private val task: Task,
    private val sectionTasks: List<Task>,
    private val laneSection: LaneSection,
    private val tasks: SnapshotStateList<Task>,
    private val index: Int,
    private val topMarkerIndex: MutableState<Int?>,
    private val forceRender: MutableState<Int>
) {
    suspend fun move() {
        try {
            // With no marker, the target is sectionTasks[0] and the flag is true; with marker 3,
            // the target is sectionTasks[3] and the flag is false.
            AppData.taskData.update(
                AppData.taskData.moveTask(
                    task,
                    sectionTasks[topMarkerIndex.value ?: 0],
                    topMarkerIndex.value == null,
                    laneSection.section,
                    tasks
                )
            )
        } catch (e: TaskMoveCanceledException) {
            // A canceled move bumps the render counter and returns early, so the marker is left
            // unchanged.
            forceRender.value++
            return
        }
        try {
            // Example: with the task at index 1 and the marker at 4, the marker becomes 3; with
            // the task at index 5, it stays 4.
            if (topMarkerIndex.value != null && index < topMarkerIndex.value!!)
                topMarkerIndex.value = topMarkerIndex.value!! - 1
        } catch (e: TaskMoveCanceledException) {
            forceRender.value++
        }
    }
}
