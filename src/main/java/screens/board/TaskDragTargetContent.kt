/*
 * Wraps a task card in a drag target whose drop data is the task itself. A click opens the task's
 * details through TaskDetailsClick. The visible content is a TaskDragContent built from the same
 * values this class receives, so both take the lane, filter, display flags and shared states
 * unchanged.
 */
package screens.board

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import components.DragTarget
import data.Task
import data.TaskFilter

internal class TaskDragTargetContent(
    private val task: Task,
    private val showTaskDetails: (Task) -> Unit,
    private val index: Int,
    private val listState: LazyListState,
    private val laneSection: LaneSection,
    private val showPlanningTools: Boolean,
    private val showUser: Boolean,
    private val filter: TaskFilter,
    private val showTeam: Boolean,
    private val showStartDate: Boolean,
    private val showEndDate: Boolean,
    private val topMarkerIndex: MutableState<Int?>,
    private val sectionTasks: List<Task>,
    private val tasks: SnapshotStateList<Task>,
    private val tagDisplays: MutableState<List<RuntimeTagDisplayConfig>>,
    private val forceRender: MutableState<Int>,
) : @Composable () -> Unit {
    @Composable
    override operator fun invoke() {
        // The drag handle's filler gets the lane's list state, so it can scroll the lane while a
        // task is dragged.
        DragTarget(
            modifier = Modifier,
            dtDataToDrop = task,
            fillerComp = { IndexDragFiller(index, listState)(it) },
            onClick = remember(showTaskDetails, task) { TaskDetailsClick(showTaskDetails, task) },
            content = { TaskDragContent(
                laneSection,
                task,
                index,
                showPlanningTools,
                showUser,
                filter,
                showTeam,
                showStartDate,
                showEndDate,
                topMarkerIndex,
                sectionTasks,
                tasks,
                tagDisplays,
                forceRender
            )() }
        )
    }
}
