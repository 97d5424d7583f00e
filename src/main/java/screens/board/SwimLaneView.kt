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
 * Renders tasks in a columnar layout, where each column represents a section.
 *
 * The component groups tasks by section and displays them in swim lanes.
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
    val filterSearch = remember(filter) { mutableStateOf(Search(filter.search)) }

    // Build the lists of visible custom tags and ensure they have details.
    val tagDisplays = remember(
        filter,
        AppData.tagConfigData.items,
        AppData.tagValueDetailsData.items
    ) { mutableStateOf(buildDisplayTagList(filter)) }

    // Build the sections of the filter's teams.
    val sections = remember(filter, AppData.teamData.items) {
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
    val fixingChain = remember(filter, AppData.taskData.items) { mutableStateOf(false) }

    // Creates a shaped corner style for the lane cards.
    val cardCorners = remember {
        // Only the top corners are rounded, so each lane's background looks like a tab that runs
        // down to the bottom edge.
        RoundedCornerShape(10.dp, 10.dp, 0.dp, 0.dp)
    }

    // Indicates whether the board needs horizontal scrolling.
    val horizontalSpaceNeeded = remember { mutableStateOf(false) }

    // Determines which standard fields are displayed on the cards.
    val showUser = remember(filter) { filter.standardFields.contains(StandardField.USER) }
    // These flags are remembered per filter and count toward the lane height computed further
    // down.
    val showTeam = remember(filter) { filter.standardFields.contains(StandardField.TEAM) }
    val showStartDate = remember(filter) { filter.standardFields.contains(StandardField.START_DATE) }
    val showEndDate = remember(filter) { filter.standardFields.contains(StandardField.END_DATE) }

    // Keeps the list state of each lane.
    val listStates = remember(filter) { mutableMapOf<String, LazyListState>() }

    // Counter that is bumped to force a refresh of the lanes.
    val forceRender = remember { mutableStateOf(0) }

    // If the task chain is being updated, show a progress message.
    if (fixingChain.value) {
        // While the chain is being fixed the whole board is replaced by this message; the lanes
        // set the flag when getSectionTasks reports a broken chain.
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
                    horizontalSpaceNeeded.value = with(localDensity) {
                        ((sections.value.size.toFloat() * 230f).dp.compareTo(
                            coordinates.size.width.toDp()
                        ) > 0)
                    }
                }, contentAlignment = Alignment.TopStart
            ) {
                // Enables drag gestures inside the columns.
                LongPressDraggable(modifier = Modifier.fillMaxSize()) {
                    // Main content area of the swimlane board: one lane per section.
                    with(
                        SwimLaneBoardContent(
                            boardScroll, horizontalSpaceNeeded, listStates, tasks, filter, search, fixingChain,
                            showPlanningTools, cardCorners, forceRender, sections, filterSearch, showTaskDetails,
                            showUser, showTeam, showStartDate, showEndDate, tagDisplays
                        )
                    ) { SwimLaneBoardContentImpl() }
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
internal fun buildTaskMenuItems(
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
