/*
 * Builds a task card's menu items from the card's position and the lane's top-marker state.
 */
package screens.board

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import components.MenuItem
import data.Task

internal class TaskMenuItemsProvider(
    private val index: Int,
    private val topMarkerIndex: MutableState<Int?>,
    private val task: Task,
    private val sectionTasks: List<Task>,
    private val laneSection: LaneSection,
    private val tasks: SnapshotStateList<Task>,
    private val forceRender: MutableState<Int>,
) : () -> List<MenuItem> {
    /**
     * Each call reads topMarkerIndex.value and makes a fresh TopMarkerUpdater and
     * TaskMenuLaunchAction, so the menu reflects the marker at that moment.
     */
    override fun invoke(): List<MenuItem> = buildTaskMenuItems(
        index,
        topMarkerIndex.value,
        TopMarkerUpdater(topMarkerIndex),
        TaskMenuLaunchAction(task, sectionTasks, laneSection, tasks, index, topMarkerIndex, forceRender)
    )
}
