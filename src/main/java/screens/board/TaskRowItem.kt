/*
 * Renders one task as a draggable, clickable table row whose drag filler is placed at this row's
 * index. Inside the drag target it looks up the next section for the task's team. It offers a
 * move-next action only when that section exists and, if it is the team's done section, the task
 * has no unfinished dependencies. The row is drawn with the filter's standard fields, the current
 * tag displays and the team color.
 */
package screens.board

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import components.DragDirection
import components.DragTarget
import data.Task
import data.TaskFilter
import unnamed.AppData
import unnamed.TaskManager

internal class TaskRowItem(
    private val task: Task,
    private val showTaskDetails: (Task) -> Unit,
    private val index: Int,
    private val listState: LazyListState,
    private val section: LaneSection,
    private val filter: TaskFilter,
    private val columnRatios: List<Float>,
    private val borderColor: Color,
    private val tasks: SnapshotStateList<Task>,
    private val tagDisplays: MutableState<List<RuntimeTagDisplayConfig>>
) : @Composable () -> Unit {

        @Composable
        override fun invoke() {
            // The click lambda is remembered per showTaskDetails and task, so recomposition reuses
            // it until either changes.
            DragTarget(
                modifier = Modifier,
                dtDataToDrop = task,
                onClick = remember(showTaskDetails, task) {
                    {
                        showTaskDetails(task)
                    }
                },
                fillerComp = { TableDragFiller(it, DragDirection.NONE, index, listState) }
            ) {
                val nextSection = section.teamNextSections[task.team]
                val team = AppData.teamData.getById(task.team)!!
                // For example, if the next section is the done section and a dependency is
                // unfinished, this is false and onNext is null.
                val allowMoveNext = nextSection != null
                        && (team.doneSection != nextSection
                        || !TaskManager.hasUnfinishedDependencies(task))
                val onMoveNext = if (allowMoveNext) {
                    remember(task, nextSection, tasks) {
                        {
                            // nextSection!! cannot fail, because this lambda is built only when
                            // allowMoveNext found it non-null.
                            moveTaskToSection(
                                task, nextSection!!, tasks, true
                            )
                        }
                    }
                } else null

                TaskRow(
                    task = task,
                    stdFields = filter.standardFields,
                    tagDisplays = tagDisplays.value,
                    teamColor = AppData.teamData.getTeamColor(task.team),
                    columnRatios = columnRatios,
                    borderColor = borderColor,
                    onNext = onMoveNext
                )
            }
        }
}
