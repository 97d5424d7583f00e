package screens.board

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import components.scrollbar
import data.Task
import data.TaskFilter
import theme.surfaceTinted

/**
 * Builds the scrolling column for one lane section; every row shares the lane's listState.
 */
internal class SwimLaneLazyContent(
    private val listState: LazyListState,
    private val filter: TaskFilter,
    private val sectionTasks: List<Task>,
    private val laneSection: LaneSection,
    private val tasks: SnapshotStateList<Task>,
    private val forceRender: MutableState<Int>,
    private val showTaskDetails: (Task) -> Unit,
    private val showPlanningTools: Boolean,
    private val showUser: Boolean,
    private val showTeam: Boolean,
    private val showStartDate: Boolean,
    private val showEndDate: Boolean,
    private val topMarkerIndex: MutableState<Int?>,
    private val tagDisplays: MutableState<List<RuntimeTagDisplayConfig>>,
) {
    @Composable
    fun invoke() {
        // The scrollbar key changes whenever the filter id or the section's task count changes.
        // Each row key joins the row index and the task's hashCode, so moving or editing a task
        // gives its row a new key, and no two rows share one.
        LazyColumn(
            state = listState,
            modifier = Modifier.scrollbar(listState, horizontal = false, barColor = MaterialTheme.colorScheme.surfaceTinted(2), key = filter.id + sectionTasks.size)
        ) {
            // Item key combines the position with the task's hash
            itemsIndexed(sectionTasks, key = { index, task -> "$index:${task.hashCode()}" }) { index, _ ->
                SwimLaneTaskItem(
                        sectionTasks, laneSection, tasks, listState, forceRender, showTaskDetails,
                        showPlanningTools, showUser, filter, showTeam, showStartDate, showEndDate,
                        topMarkerIndex, sectionTasks, tagDisplays
                ).invoke(this, index)
            }
        }
    }
}
