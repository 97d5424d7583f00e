/*
 * Renders one task card inside a lane and decides which card actions it offers. The lane's
 * per-team next section and the team's done section settle whether a "next" action exists. The
 * card's menu items come from a TaskMenuItemsProvider. The next action is a
 * MoveToNextSectionAction. Both are remembered, so recomposition reuses them while their keys stay
 * the same.
 */
package screens.board

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import data.Task
import data.TaskFilter
import unnamed.AppData
import unnamed.TaskManager

/**
 * The shared states (topMarkerIndex, tagDisplays, forceRender) are passed on to the card and its
 * actions, not copied.
 */
internal class TaskDragContent(
    private val laneSection: LaneSection,
    private val task: Task,
    private val index: Int,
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
        // Null when the lane has no next section for this task's team.
        val nextSection = laneSection.teamNextSections[task.team]
        // Throws if the task's team is missing.
        val team = AppData.teamData.getById(task.team)!!
        // Moving into the team's done section is blocked while dependencies are unfinished. For
        // example, if nextSection equals team.doneSection and dependencies remain, this is false.
        // Moving into any other next section is allowed.
        val allowMoveNext = nextSection != null && (team.doneSection != nextSection || !TaskManager.hasUnfinishedDependencies(task))
        TaskCard(
            modifier = Modifier.fillMaxWidth(),
            task = task,
            isTopMarker = topMarkerIndex.value == index,
            showPlanningTools = showPlanningTools,
            showUser = showUser,
            showTeam = filter.teams.size != 1 && showTeam,
            showStartDate = showStartDate,
            showEndDate = showEndDate,
            teamColor = AppData.teamData.getTeamColor(task.team),
            tagDisplayConfigs = tagDisplays.value,
            getItems = remember(index, topMarkerIndex, task, sectionTasks, laneSection, tasks) {
                // The provider reads topMarkerIndex when the menu is built, so a new marker shows
                // without a new provider.
                TaskMenuItemsProvider(
                    index,
                    topMarkerIndex,
                    task,
                    sectionTasks,
                    laneSection,
                    tasks,
                    forceRender
                )
            },
            onNext = if (allowMoveNext) {
                // A null onNext means the card gets no next action.
                remember(task, nextSection, tasks) {
                    MoveToNextSectionAction(
                        task,
                        nextSection,
                        tasks
                    )
                }
            } else {
                null
            },
        )
    }
}
