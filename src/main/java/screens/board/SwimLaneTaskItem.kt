/*
 * Renders one lane row as a drop target that wraps the task's drag content. The task is looked up
 * by row index, and the drop check and drop handler are built from that task and the lane, while
 * the drag filler and content also receive the row index and listState. The drop check and handler
 * are remembered, so recomposition reuses them until their keys change.
 */
package screens.board

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import components.DropTarget
import data.Task
import data.TaskFilter
import androidx.compose.foundation.lazy.LazyListState

/**
 * The row index is read from items, so items must be the list the LazyColumn iterates;
 * SwimLaneLazyContent passes its sectionTasks as both items and sectionTasks.
 */
internal class SwimLaneTaskItem(
    private val items: List<Task>,
    private val laneSection: LaneSection,
    private val tasks: SnapshotStateList<Task>,
    private val listState: LazyListState,
    private val forceRender: MutableState<Int>,
    private val showTaskDetails: (Task) -> Unit,
    private val showPlanningTools: Boolean,
    private val showUser: Boolean,
    private val filter: TaskFilter,
    private val showTeam: Boolean,
    private val showStartDate: Boolean,
    private val showEndDate: Boolean,
    private val topMarkerIndex: MutableState<Int?>,
    private val sectionTasks: List<Task>,
    private val tagDisplays: MutableState<List<RuntimeTagDisplayConfig>>,
) {
    @Composable
    fun invoke(lazyItem: LazyItemScope, index: Int) {
        // An index outside items throws.
        val task = items[index]

        DropTarget(
            modifier = Modifier,
            dataToDrop = task,
            fillerComp = { direction, height -> BoundDragFiller(index, listState)(direction, height) },
            // Handlers are cached per task and lane so they survive recomposition
            canDrop = remember(task, laneSection) { DropAllowed(task, laneSection) },
            onDrop = remember(task, laneSection, tasks) {
                // Only task, laneSection and tasks are keys, so a handler already built keeps the
                // forceRender instance it first captured.
                DropHandler(task, laneSection, tasks, forceRender)
            },
            content = { TaskDragTargetContent(
                task, showTaskDetails, index, listState, laneSection,
                showPlanningTools, showUser, filter, showTeam, showStartDate, showEndDate,
                topMarkerIndex, sectionTasks, tasks, tagDisplays, forceRender
            )() })
    }
}
