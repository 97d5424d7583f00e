/*
 * Shows a filter's tasks as a table split into sections, with draggable rows and a column per
 * field. TableView keeps the state that drives the table: search, tag displays, sections, which
 * sections are closed, filtered tasks, and column names and widths. It then passes that state to
 * TableBoardContent inside LongPressDraggable. The task list is split into sections by
 * getSectionTasksAndHeadersForAllSections, whose callback can swap the whole table for a message.
 * TaskRow uses the same ordered width list as the header: name first, then standard fields, then
 * tags, then the arrow column. TableDragFiller is the placeholder shown during a drag, and it
 * scrolls the list when the drag nears the visible edge.
 */
package screens.board

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeightIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times

import components.DragDirection
import components.LongPressDraggable
import components.ModifiedViewConfiguration
import components.MoveNextArrow
import components.UserStamp
import components.bottomBorder

import data.StandardField
import data.Task
import data.TaskFilter

import search.Search

import unnamed.AppData
import unnamed.appPlatform

/**
 * Renders the tasks of a filter as a table.
 */
@Composable
fun TableView(
    filter: TaskFilter,
    search: Search,
    showTaskDetails: (Task) -> Unit
) {
    // Converts the measured pixel width to dp when deciding on horizontal scrolling.
    val localDensity = LocalDensity.current
    // Keyed on the filter, so switching filters resets this to a new Search built from that
    // filter's own search.
    var filterSearch by remember(filter) {
        mutableStateOf(Search(filter.search))
    }
    val tagConfigs = AppData.tagConfigData.items
    val tagValueDetails = AppData.tagValueDetailsData.items
    // Rebuilt when the filter, the tag configs or the tag value details change.
    val tagDisplays = remember(filter, tagConfigs, tagValueDetails) {
        mutableStateOf(
            buildDisplayTagList(filter)
        )
    }

    val teams = AppData.teamData.items
    // Rebuilt when the filter or the team list changes.
    var sections by remember(filter, teams) {
        mutableStateOf(
            buildSections(filter)
        )
    }
    // Keyed only on the filter, and seeded from the stored closed sections under the key
    // "filterId:section", for example "f1:Backlog".
    val sectionsClosed = remember(filter) {
        mutableStateMapOf<String, Boolean>().apply {
            sections.forEach { section ->
                this[section.section] = AppData.localUserConfig.closedSections.containsKey(
                    "${filter.id}:${section.section}"
                )
            }
        }
    }

    // Recomputed when the filter or the task list changes; as a snapshot state list, changes to it
    // trigger recomposition.
    val tasks = remember(filter, AppData.taskData.items) {
        filter.filterTasks(AppData.taskData.items).toMutableStateList()
    }

    val boardScroll = rememberScrollState()
    // Set by the section callback below and reset to false when the filter or the task data
    // changes, so the message stays up until new task data arrives.
    var fixingChain by remember(filter, AppData.taskData.items) { mutableStateOf(false) }

    val needsHorizontalScroll = remember {
        mutableStateOf(false)
    }

    val borderColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.2f)

    // Uses the tag display list as it stood when the filter was remembered.
    val columnNames = remember(filter) {
        buildColumnNames(
            filter.standardFields,
            tagDisplays.value
        )
    }
    // The default gives every column the same weight, so five names give [1, 1, 1, 1, 1]; it is
    // replaced below when the section check holds.
    var columnRatios = remember(filter) { List(columnNames.size) { 1f } }

    /**
     * changed from the table content to force a re-render
     */
    val forceRender = remember {
        mutableStateOf(0)
    }

    // While the task order is being fixed, the table is not drawn at all.
    if (fixingChain) {
        Text("Fixing Task Order")
    } else {
        ModifiedViewConfiguration(
            /**
             * long-press timeout, longer on touch platforms
             */
            if (appPlatform.isTouch()) 150L else 10L
        ) {
            // Each column needs a nominal 100dp; for example, 6 columns need 600dp, so a
            // 500dp-wide column turns on horizontal scrolling.
            Column(
                modifier = Modifier.fillMaxWidth()
                    .onGloballyPositioned { coordinates ->
                        needsHorizontalScroll.value =
                            columnNames.size * 100f.dp > with(localDensity) {
                                coordinates.size.width.toDp()
                            }
                    }
            ) {
                // The last argument switches the whole view to the "Fixing Task Order" message.
                val sectionTasks = getSectionTasksAndHeadersForAllSections(
                    tasks,
                    sections,
                    sectionsClosed,
                    filter,
                    search,
                    filterSearch,
                    { fixingChain = true }
                )

                /**
                 * recompute the column ratios when the section list
                 * differs from the sections
                 */
                if (sectionTasks.size != sections.size) {
                    // These widths come from the sections' tasks, the filter's standard fields and
                    // teams, and the tag displays.
                    columnRatios =
                        buildColumnRatiosForSectionTasks(
                            sectionTasks,
                            filter.standardFields,
                            filter.teams,
                            tagDisplays.value
                        )
                }

                LongPressDraggable(modifier = Modifier.fillMaxSize()) {
                    // forceRender is passed down so the content can bump it to force a re-render.
                    TableBoardContent(
                        boardScroll, needsHorizontalScroll, columnNames, sectionTasks, columnRatios, forceRender, tasks,
                        filter, sectionsClosed, showTaskDetails, borderColor, tagDisplays
                    )
                }
            }
        }
    }
}

/**
 * Fills the drag gap, and when the dragged index reaches the first or last visible item, it
 * scrolls one item further that way. For example, with items 4 to 12 visible, index 12, or index
 * 11 while dragging downward, scrolls to item 5; index 4, or index 5 while dragging upward,
 * scrolls to item 3 with a -200 offset.
 */
@Composable
internal fun TableDragFiller(
    dragHeight: Dp,
    tightDragDirection: DragDirection,
    listIndex: Int,
    // this is the state of the table list
    // it's used to access visible index items (e.g. 2 - 10)
    listState: LazyListState,
) {
    Row(
        modifier = Modifier
            .height(dragHeight)
            .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.6f))
            .fillMaxWidth()
            .padding(horizontal = 10.dp, vertical = 5.dp)
    ) {
        Text(" ")
        // when dragging at the start or end of the visible items,
        // scroll the list further in that direction
        if (listState.layoutInfo.visibleItemsInfo.isNotEmpty()) {
            val first = listState.layoutInfo.visibleItemsInfo.first().index
            val last = listState.layoutInfo.visibleItemsInfo.last().index
            if (listIndex >= last || (listIndex == last - 1 && tightDragDirection == DragDirection.BOTTOM)) {
                if (listState.canScrollForward) {
                    // The Unit key starts this effect only when the branch enters composition.
                    // Another scroll needs the branch to leave composition and come back.
                    LaunchedEffect(Unit) {
                        listState.animateScrollToItem(
                            first + 1,
                            300 // move below
                        )
                    }
                }
            } else if (listIndex <= first || ((listIndex == first + 1 && tightDragDirection == DragDirection.TOP))) {
                if (listState.canScrollBackward) {
                    LaunchedEffect(Unit) {
                        // When the first visible item is already 0, the list goes to the exact top
                        // instead of using a negative offset.
                        if (first == 0) {
                            // scroll to the top
                            listState.animateScrollToItem(0, 0)
                        } else {
                            listState.animateScrollToItem(
                                first - 1,
                                -200 // padding above
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun TaskRow(
    task: Task,
    stdFields: List<StandardField>,
    tagDisplays: List<RuntimeTagDisplayConfig>,
    teamColor: Color,
    columnRatios: List<Float>,
    borderColor: Color,
    onNext: (() -> Unit)? = null
) {
    // Index 0 belongs to the name column. Each standard field and each tag cell takes the next
    // index, and the arrow column uses what is left. For example, 2 fields and 1 tag use indices 0
    // to 4, which needs 5 ratios.
    var colIndex = 1
    // Rows grow with wrapped text, but stay between 35dp and 200dp tall.
    val modifier = Modifier.fillMaxWidth()
        .requiredHeightIn(
            min = 35.dp,
            max = 200.dp
        )

    Row(
        modifier = modifier.bottomBorder(1.dp, borderColor)
            .drawWithContent {
                // The content is drawn first, then a 5dp team-coloured rounded bar on top of it,
                // set in 10dp from the top and bottom. A 35dp row gets a 15dp bar.
                drawContent()
                val offset = 10.dp.toPx()
                drawRoundRect(
                    teamColor,
                    topLeft = Offset(0f, offset),
                    size = Size(5.dp.toPx(), size.height - offset * 2),
                    cornerRadius = CornerRadius(5.dp.toPx())
                )
            }
            .padding(start = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Unspecified lets Text fall back to its style colour.
        val stdColor = Color.Unspecified
        TaskColumn(task.name, stdColor, weight = columnRatios[0])

        stdFields.forEach {
            /**
             * every standard field that added space will be reflected
             * in the column ratios, hence we increase the colIndex
             */
            when (it) {
                StandardField.USER -> Column(
                    modifier = Modifier
                        .padding(horizontal = 5.dp, vertical = 6.dp)
                        .weight(columnRatios[colIndex++]),
                ) {
                    // With no assignee the cell stays empty, but it still uses its ratio so later
                    // columns stay lined up with the header.
                    if (task.assignedTo != "") {
                        UserStamp(
                            AppData.relUserData.getById(task.assignedTo),
                            MaterialTheme.colorScheme.onSecondaryContainer
                        )
                    }
                }

                StandardField.TEAM -> TaskColumn(
                    AppData.teamData.getNameById(
                        task.team
                    ),
                    stdColor,
                    weight = columnRatios[colIndex++]
                )

                StandardField.START_DATE -> TaskColumn(
                    task.startDateAsString ?: "",
                    stdColor,
                    weight = columnRatios[colIndex++]
                )

                StandardField.END_DATE -> TaskColumn(
                    task.endDateAsString ?: "",
                    stdColor,
                    weight = columnRatios[colIndex++]
                )
            }
        }

        // Each cell the lambda draws takes the next ratio, in the same order as the tag columns in
        // the header.
        TaskTags(
            task,
            tagDisplays,
            true
        ) { _, _, value, color ->
            TaskColumn(value ?: "", color, weight = columnRatios[colIndex++])
        }

        // The arrow column is always laid out with the last ratio, even without onNext, so rows
        // keep the header's widths.
        Column(
            modifier = Modifier
                .padding(horizontal = 5.dp, vertical = 6.dp)
                .weight(columnRatios[colIndex]),
            horizontalAlignment = Alignment.End
        ) {
            if (onNext != null) {
                MoveNextArrow(onNext)
            }
        }
    }
}

/**
 * Header cell with the same weight as the body cells, but more vertical padding and an extra 8dp
 * at the start.
 */
@Composable
fun RowScope.TaskColumnHeader(
    value: String,
    weight: Float
) {
    Text(
        value,
        modifier = Modifier
            .padding(horizontal = 5.dp, vertical = 10.dp)
            .padding(start = 8.dp)
            .weight(weight),
        fontSize = 14.sp,
        lineHeight = 14.sp
    )
}

/**
 * Body cell text, weighted to its column's share of the row width and drawn in the given colour.
 */
@Composable
fun RowScope.TaskColumn(
    value: String,
    color: Color,
    weight: Float
) {
    Text(
        value,
        color = color,
        modifier = Modifier
            .padding(horizontal = 5.dp, vertical = 6.dp)
            .weight(weight),
        fontSize = 14.sp,
        lineHeight = 14.sp
    )
}
