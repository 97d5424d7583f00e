/*
 * Runs a marker move for one task in a coroutine when a menu item launches it.
 */
package screens.board

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import data.Task
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

internal class TaskMenuLaunchAction(
    private val task: Task,
    private val sectionTasks: List<Task>,
    private val laneSection: LaneSection,
    private val tasks: SnapshotStateList<Task>,
    private val index: Int,
    private val topMarkerIndex: MutableState<Int?>,
    private val forceRender: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        // Each call creates a new MainScope, so move runs on the main dispatcher. invoke returns
        // without waiting for the move to finish.
        MainScope().launch {
            MarkerMove(task, sectionTasks, laneSection, tasks, index, topMarkerIndex, forceRender).move()
        }
    }
}
