/*
 * Renders one section of a swim-lane board: a header row with the section name, an add-task button
 * and an optional sort menu, then a chip for the active date sort, then a drop target that wraps
 * the section's lazy task list. The sort choice lives in laneSection.sortByDate and is changed in
 * place, and every such change is paired with an increment of the shared forceRender counter.
 * Dragged tasks are first checked by canDrop, then onDrop moves them into this section through
 * moveTaskToSection on the shared tasks list. Call invoke from inside a parent Column, since it
 * needs a ColumnScope.
 */
package screens.board

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import components.ClearIconButton
import components.DragDirection
import components.IconButtonMenu
import components.MenuItem
import components.ParentDropTarget
import components.RemovableChip

import data.Task
import data.TaskFilter
import data.TaskMoveCanceledException

import theme.surfaceTinted

import unnamed.AppData
import unnamed.TaskManager

/**
 * Holds everything one section needs; most display flags, listState, topMarkerIndex and
 * tagDisplays are only passed on unchanged to SwimLaneLazyContent.
 */
internal class SwimLaneSectionContent(
    private val laneSection: LaneSection,
    private val showTaskDetails: (Task)->Unit,
    private val filter: TaskFilter,
    private val showPlanningTools: Boolean,
    private val forceRender: MutableState<Int>,
    private val tasks: SnapshotStateList<Task>,
    private val listState: LazyListState,
    private val sectionTasks: List<Task>,
    private val showUser: Boolean,
    private val showTeam: Boolean,
    private val showStartDate: Boolean,
    private val showEndDate: Boolean,
    private val topMarkerIndex: MutableState<Int?>,
    private val tagDisplays: MutableState<List<RuntimeTagDisplayConfig>>
) {
    @Composable
    fun invoke(scope: ColumnScope) {
        // Runs in the caller's ColumnScope, so weight modifiers on the children are resolved
        // against the caller's column.
        scope.apply {
            // The tinted background marks the whole section, header and list alike, as one block.
            Column(
                modifier = Modifier.fillMaxWidth()
                    .background(MaterialTheme.colorScheme.surfaceTinted(8)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .padding(horizontal = 10.dp)
                        .padding(top = 10.dp)
                        .padding(bottom = 5.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // The weight lets the title take all width the buttons leave free, which keeps
                    // the buttons pinned to the right edge.
                    Text(
                        modifier = Modifier.weight(1f),
                        text = laneSection.section,
                        fontWeight = FontWeight.Bold,
                    )
                    ClearIconButton(
                        image = Icons.Default.Add,
                        description = "Add Task",
                        onClick = remember(showTaskDetails, laneSection, filter) {{
                            // The new task goes to the current user and this section; its team is
                            // the filter's first team (teams [t2, t5] gives t2), else the first
                            // team in AppData.teamData, which then must hold at least one item.
                            val newTask = Task(
                                assignedTo = AppData.user.id,
                                team = if (filter.teams.isNotEmpty()) filter.teams[0] else
                                    AppData.teamData.items[0].id,
                                section = laneSection.section
                            )
                            // The task is not added to tasks here; it is only handed to
                            // showTaskDetails.
                            showTaskDetails(newTask)
                        }}
                    )

                    // The sort menu appears only when planning tools are shown, but an active sort
                    // chip below is shown either way.
                    if(showPlanningTools) {
                        IconButtonMenu(
                            image = Icons.Default.MoreHoriz,
                            description = "Section More...",
                            getItems = remember(laneSection) {{ listOf(
                                MenuItem(
                                    text = "Sort By Start Date",
                                    enabled = laneSection.sortByDate != LaneSection.DateSortType.START,
                                    onClick = {
                                        laneSection.sortByDate = LaneSection.DateSortType.START
                                        forceRender.value++
                                    }
                                ),
                                MenuItem(
                                    text = "Sort By End Date",
                                    enabled = laneSection.sortByDate != LaneSection.DateSortType.END,
                                    onClick = {
                                        laneSection.sortByDate = LaneSection.DateSortType.END
                                        forceRender.value++
                                    }
                                )
                            ) }}
                        )
                    }
                }

                // With NONE no chip row is drawn; otherwise one chip names the active sort.
                if (laneSection.sortByDate != LaneSection.DateSortType.NONE) {
                    Row(
                        modifier = Modifier
                            .padding(horizontal = 10.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        if (laneSection.sortByDate == LaneSection.DateSortType.START) {
                            RemovableChip(
                                text = "Sorted By Start Date",
                                onClick = remember(laneSection) {{
                                    // Removing the chip clears the sort and bumps forceRender, as
                                    // the menu items do when setting one.
                                    laneSection.sortByDate = LaneSection.DateSortType.NONE
                                    forceRender.value++
                                }}
                            )
                        } else if (laneSection.sortByDate == LaneSection.DateSortType.END) {
                            RemovableChip(
                                text = "Sorted By End Date",
                                onClick = remember(laneSection) {{
                                    laneSection.sortByDate = LaneSection.DateSortType.NONE
                                    forceRender.value++
                                }}
                            )
                        }
                    }
                }

                // This weight is resolved against the section Column above, so the task list takes
                // whatever height the header and chip row leave.
                Column(
                    modifier = Modifier.weight(1f)
                        .padding(top = 5.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // catchBeyondContent and fillMaxHeight let drops land below the last task, and
                    // the filler shares listState with the list content.
                    ParentDropTarget(
                        modifier = Modifier.fillMaxHeight(),
                        catchBeyondContent = true,
                        fillerComp = { DragFillerAtTop(listState)(it) },
                        dataToDrop = Task(),
                        canDrop = remember(laneSection) {{ dataToDrop: Task ->
                            val team = AppData.teamData.getById(dataToDrop.team)!!
                            // A drop into the team's done section is allowed only when the task
                            // has no unfinished dependencies; any other section must be one of the
                            // team's own sections. With sections [To Do, Doing] and done section
                            // Done, Doing is accepted, Review is refused, and Done is refused
                            // while a dependency is still open.
                            if (team.doneSection == laneSection.section) {
                                !TaskManager.hasUnfinishedDependencies(dataToDrop)
                            } else {
                                team.sections.contains(laneSection.section)
                            }
                        }},
                        onDrop = remember(laneSection, tasks) {{ _: DragDirection, droppedData: Task? ->
                            if (droppedData != null) {
                                try {
                                    // The move targets this section and works on the shared tasks
                                    // list, so other sections see the change.
                                    moveTaskToSection(droppedData, laneSection.section, tasks, false)
                                } catch (_: TaskMoveCanceledException) {
                                    // Move was canceled; recompose so the task returns to its place
                                    forceRender.value++
                                }
                            }
                        }},
                        content = { SwimLaneLazyContent(
                            listState,
                            filter,
                            sectionTasks,
                            laneSection,
                            tasks,
                            forceRender,
                            showTaskDetails,
                            showPlanningTools,
                            showUser,
                            showTeam,
                            showStartDate,
                            showEndDate,
                            topMarkerIndex,
                            tagDisplays
                        ).invoke() }
                    )
                }
            }
        }
    }
}
