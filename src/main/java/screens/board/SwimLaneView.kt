package screens.board

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

import components.LongPressDraggable
import components.MenuItem
import components.ModifiedViewConfiguration

import data.StandardField
import data.Task
import data.TaskFilter

import search.Search

import unnamed.AppData
import unnamed.appPlatform

/**
 * Renders tasks in a columnar layout, where each column represents a user or team.
 *
 * The component groups tasks by user or team and displays them in swim lanes.
 * It supports searching, task chain validation, and scrolling when necessary.
 *
 * @param filter The task filter used to determine which tasks to display.
 * @param search The external search filter, used to refine displayed tasks.
 * @param showPlanningTools Whether planning tools should be available.
 * @param showTaskDetails Callback invoked when a task is selected.
 */
@Composable
fun SwimLaneView(
    filter: TaskFilter,
    search: Search,
    showPlanningTools: Boolean,
    showTaskDetails: (Task) -> Unit,
) {
    // Density for converting pixel measurements to Dp.
    val localDensity = LocalDensity.current

    // Internal search state used for highlighting and filtering.
    val filterSearch by remember(filter) { mutableStateOf(Search(filter.search)) }

    // Build the lists of visible custom tags and ensure they have details.
    val tagDisplays by remember(
        filter,
        AppData.tagConfigData.items,
        AppData.tagValueDetailsData.items
    ) { mutableStateOf(buildDisplayTagList(filter)) }

    // Build sections for users and/or teams.
    val sections by remember(filter, AppData.teamData.items) {
        // Sections are rebuilt only when the filter or the team list changes; the lanes below are
        // indexed by their position in this list.
        mutableStateOf(buildSections(filter))
    }

    // Prepare task list filtered by user and tag filters.
    val tasks = remember(filter, AppData.taskData.items) {
        // Turning the result into a snapshot state list lets move-to-top reorder it in place.
        // Because it is remembered, those in-place changes last until the filter or task data
        // changes.
        filter.filterTasks(AppData.taskData.items).toMutableStateList()
    }

    // Scroll state for horizontal scrolling of the board.
    val boardScroll = rememberScrollState()

    // Controls visibility of the chain validation indicator.
    var fixingChain by remember(filter) { mutableStateOf(false) }

    // Creates a shaped corner style for the lane cards.
    val cardCorners = remember {
        // Only the top corners are rounded, so each lane's background looks like a tab that runs
        // down to the bottom edge.
        RoundedCornerShape(10.dp, 10.dp, 0.dp, 0.dp)
    }

    // Indicates whether the board needs horizontal scrolling.
    var horizontalSpaceNeeded by remember { mutableStateOf(false) }

    // Determines which standard fields are displayed on the cards.
    val showUser = remember(filter) { filter.standardFields.contains(StandardField.USER) }
    // These flags are remembered per filter and count toward the lane height computed further
    // down.
    val showTeam = remember(filter) { filter.standardFields.contains(StandardField.TEAM) }
    val showStartDate = remember(filter) { filter.standardFields.contains(StandardField.START_DATE) }
    val showEndDate = remember(filter) { filter.standardFields.contains(StandardField.END_DATE) }

    // Keeps the list state of each lane.
    val listStates = remember(filter) { mutableMapOf<Int, LazyListState>() }

    // Counter that is bumped to force a refresh of the lanes.
    var forceRender by remember { mutableStateOf(0) }

    // If the task chain is being updated, show a progress message.
    if (fixingChain) {
        // While the chain is being fixed the whole board is replaced by this message; TaskCompact
        // sets the flag through fixChain.
        Text("Fixing Task Order")
    } else {
        // Adds a small delay before entering drag mode when touch is used.
        ModifiedViewConfiguration(
            if (appPlatform.isTouch()) {
                // Touch devices get a longer long-press delay (150 ms against 10 ms) before a drag
                // starts, so that ordinary scrolling on a lane is not taken as a drag.
                150L
            } else {
                10L
            }
        ) {
            Box(
                modifier = Modifier.fillMaxWidth().onGloballyPositioned { coordinates ->
                    // Determine whether scrolling is needed based on column width.
                    horizontalSpaceNeeded = with(localDensity) {
                        ((sections.size.toFloat() * 230f).dp.compareTo(
                            coordinates.size.width.toDp()
                        ) > 0)
                    }
                }, contentAlignment = Alignment.TopStart
            ) {
                // Enables drag gestures inside the columns.
                LongPressDraggable(modifier = Modifier.fillMaxSize()) {
                    // Main content area of the swimlane board.
                    Row(
                        modifier = Modifier.fillMaxSize().run {
                            // Scrolling is only turned on when the lanes overflow, so a board that
                            // fits keeps a plain row with no scroll behaviour.
                            if (horizontalSpaceNeeded) {
                                horizontalScroll(boardScroll)
                            } else {
                                this
                            }
                        },
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // Render a column for each user or team.
                        sections.forEachIndexed { index, section ->
                            // Index of the task below which the top marker is shown.
                            var topMarkerIndex by remember(filter) { mutableStateOf<Int?>(null) }

                            // Force a refresh.
                            fun updateListStates() {
                                // The counter wraps at 100, so it is always a small number; any
                                // change of value is enough for key() below to throw away and
                                // recreate the LazyColumn.
                                forceRender = (forceRender + 1) % 100
                            }

                            // Find the related team
                            val team = section.teamId?.let {
                                // A lane without a teamId has no team, and its header then counts
                                // as one row rather than two in the height computation.
                                getTeamById(it)
                            }

                            // Compute list height in DP units.
                            val listHeightDp = getIndividualTaskHeight(
                                userCount = if (team == null) 1 else 2,
                                tagCount = tagDisplays.size,
                                fieldCount = listOf(showUser, showTeam, showStartDate, showEndDate).count { it },
                                taskCount = 5,
                            )

                            // Resolve the user for this column.
                            val user = section.userIds[0].getUserById()

                            // Create a lane column.
                            Column(
                                modifier = Modifier.fillMaxHeight()
                            ) {
                                // Render the list of tasks for this column.
                                Column(
                                    modifier = Modifier.weight(1f) // flexible height
                                        .fillMaxWidth()
                                        .width(230.dp)
                                        .padding(horizontal = 5.dp),
                                ) {
                                    // Scrollable list container for task groups.
                                    val listState = listStates.getOrPut(index) { LazyListState() }

                                    // Render tasks visible based on filters and view mode.
                                    val filteredTasks =
                                        tasks.tasksForSection(
                                            userIds = section.userIds,
                                            showCompleted = filter.showCompleted,
                                            search = filterSearch,
                                        )

                                    // Rebuild the list whenever a refresh is forced.
                                    key(forceRender) {
                                        // Wrapping the list in key(forceRender) means every marker
                                        // change or move-to-top rebuilds the whole lane's list,
                                        // while listState is kept because it comes from
                                        // listStates, not from inside the key.
                                        LazyColumn(
                                            state = listState,
                                            modifier = Modifier
                                                .background(
                                                    if (topMarkerIndex == null) {
                                                        // The lane's background changes colour once a top
                                                        // marker is set in it, which matches the colour of
                                                        // the marker bar itself.
                                                        backgroundHighlightColor
                                                    } else {
                                                        BelowTopHighlightColor
                                                    }.copy(alpha = 0.7f), cardCorners
                                                ).fillMaxHeight(),
                                        ) {
                                            // Add and display top section header.
                                            user?.let { user ->
                                                item {
                                                    // The header is only added when the lane's first
                                                    // user id resolves to a user; a lane with no such
                                                    // user starts straight with its tasks.
                                                    TaskListGroupHeader(
                                                        containerWidth = 230.dp,
                                                        user = user,
                                                        team = team,
                                                    )
                                                }
                                            }

                                            // An empty lane still gets a marker the height of five
                                            // tasks, so it stays a usable drop area instead of
                                            // collapsing to nothing.
                                            if (filteredTasks.isEmpty()) {
                                                // Add empty task list marker.
                                                item(
                                                    key = ("Empty$index")
                                                ) {
                                                    // This marker is drawn without a background, unlike
                                                    // the bottom marker, so an empty lane does not show
                                                    // two filled blocks.
                                                    TaskListMarker(
                                                        height = listHeightDp,
                                                        background = false
                                                    )
                                                }
                                            } else {
                                                // Render each task in the grouped list.
                                                filteredTasks.forEachIndexed { taskIndex, task ->
                                                    item(
                                                        key = ("Task ${task.id}$index")
                                                    ) {
                                                        // Determine if the user filter is relevant for this section.
                                                        val filterUserId = if (filter.userIds.size == 1) {
                                                            // Reuse when only one user is selected in the filter.
                                                            filter.userIds[0]
                                                        } else if (user != null) {
                                                            // Reuse when there is a user in the section.
                                                            user.id
                                                        } else {
                                                            // There is no user filter.
                                                            null
                                                        }

                                                        // Determine menu items for the task.
                                                        val taskMenu = if (showPlanningTools) {
                                                            // Menu items are only built when planning tools are
                                                            // on; otherwise each card gets an empty menu.
                                                            buildTaskMenuItems(
                                                                taskIndex,
                                                                topMarkerIndex,
                                                                { newTopIndex ->
                                                                    topMarkerIndex = newTopIndex
                                                                    updateListStates()
                                                                },
                                                                {
                                                                    // Moving a task to the top only reorders this
                                                                    // screen's remembered list; it is rebuilt from
                                                                    // AppData.taskData.items whenever the filter or the
                                                                    // task data changes, so the new order does not
                                                                    // outlive that.
                                                                    tasks.remove(task)
                                                                    // Removing before inserting at 0 keeps the task from
                                                                    // appearing twice. If the task sits at index 0
                                                                    // already, the list ends up unchanged.
                                                                    tasks.add(0, task)
                                                                    updateListStates()
                                                                },
                                                            )
                                                        } else {
                                                            // An empty menu here stands for a card with no
                                                            // planning actions.
                                                            emptyList()
                                                        }

                                                        // Render a draggable task card.
                                                        TaskCompact(
                                                            filter = filter,
                                                            task = task,
                                                            showUser = showUser,
                                                            showTeams = showTeam,
                                                            showStartDate = showStartDate,
                                                            showEndDate = showEndDate,
                                                            tagDisplays = tagDisplays,

                                                            menuItems = taskMenu,
                                                            fixChain = { fixingChain = it },

                                                            search = search,

                                                            showDropHighlight = true,
                                                            containerWidth = 230.dp,
                                                            showTaskDetails = showTaskDetails,

                                                            viewIndex = index,
                                                            filterUserId = filterUserId,
                                                        )
                                                    }

                                                    // Show the top marker below the selected task.
                                                    if (taskIndex == topMarkerIndex) {
                                                        // Only one marker can exist per lane, so the key
                                                        // just needs the lane index to stay unique among
                                                        // lanes.
                                                        item(
                                                            key = ("TopMarker$index")
                                                        ) {
                                                            Row(
                                                                modifier = Modifier.fillMaxWidth()
                                                                    .height(4.dp).background(
                                                                        BelowTopHighlightColor
                                                                    )
                                                            ) {
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            // Add empty task list marker.
                                            item(
                                                key = ("Bottom Empty$index")
                                            ) {
                                                // Every lane ends with a filled marker five tasks
                                                // high. Its callback forces the lane to rebuild,
                                                // which is how changes from that marker get redrawn.
                                                TaskListMarker(
                                                    height = listHeightDp,
                                                    background = true,
                                                    updateTasks = {
                                                        updateListStates()
                                                    },
                                                )
                                            }
                                        }
                                    }
                                }

                                // Insert spacing between columns.
                                if (sections.size > 1 && index < sections.size - 1) {
                                    // The gap is only inserted between lanes, never after the last
                                    // one. The first check is already covered by the second.
                                    Spacer(modifier = Modifier.width(10.dp))
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Builds a list of context menu items for a task.
 *
 * Provides options to move a task to the top of the list or to adjust
 * the "top below" marker used for swimlane rendering.
 *
 * @param taskIndex Index of the task in its section.
 * @param topMarkerIndex Index at which the top marker is placed.
 * @param setTopMarker Callback to update the top marker position.
 * @param moveToTop Callback that moves the task to the beginning of the section.
 * @return A list of menu items available for the task.
 */
private fun buildTaskMenuItems(
    taskIndex: Int,
    topMarkerIndex: Int?,
    setTopMarker: (Int?) -> Unit,
    moveToTop: () -> Unit,
): List<MenuItem> {
    // The menu shows either a single "Remove" item, when this task holds the marker, or the move
    // and set items.
    val items = mutableListOf<MenuItem>()
    // Because taskIndex is never null, the null check is there only to make the rule explicit.
    if (topMarkerIndex != null && taskIndex == topMarkerIndex) {
        items.add(
            MenuItem(
                text = "Remove top below",
                onClick = { setTopMarker(null) },
            )
        )
    } else {
        // The first task is already at the top, so it is not offered "Move to top".
        if (taskIndex != 0) {
            items.add(
                MenuItem(text = "Move to top", onClick = moveToTop)
            )
        }
        items.add(
            MenuItem(text = "Set top below") {
                // Choosing "Set top below" on another task moves the lane's single marker to that
                // task, since topMarkerIndex holds only one index.
                setTopMarker(taskIndex)
            }
        )
    }
    // The result always has one or two entries; "Move to top" is the only item that can be left
    // out.
    return items
}
