/*
 * Renders one task as a board card: the card's body shows the name, the tags, the action buttons,
 * the assignee and the dates or team. Bars painted over the card show dependency state. Before
 * layout, the card reads the tasks this task blocks from `AppData.taskData`, and gets its blocker
 * count and remaining dependency work from `TaskManager`. Both results become bar thicknesses that
 * the `drawWithContent` block uses after the card's own content is drawn. `TagView` renders each
 * tag entry that `TaskTags` passes back.
 */
package screens.board

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import components.IconButtonMenu
import components.MenuItem
import components.MoveNextArrow
import components.UserStamp

import data.Task

import unnamed.AppData
import unnamed.TaskManager

import util.fromHex

/**
 * The caller supplies the visibility switches, the team colour and the menu items; `getItems` is
 * passed on as a function rather than a list. A null `onNext` hides the forward arrow.
 */
@Composable
fun TaskCard(
    modifier: Modifier = Modifier,
    task: Task,
    isTopMarker: Boolean,
    showPlanningTools: Boolean,
    showUser: Boolean,
    showTeam: Boolean,
    showStartDate: Boolean,
    showEndDate: Boolean,
    teamColor: Color,
    tagDisplayConfigs: List<RuntimeTagDisplayConfig>,
    getItems: () -> List<MenuItem>,
    onNext: (() -> Unit)? = null,
) {

    val depBarColor = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.3f)

    // -------- Dep-Meta ----------
    val flushSignal = AppData.taskData.flushSignal
    // Keyed on flushSignal and the task id so the lookup reruns whenever the task data signals a
    // flush or the card shows another task; without the keys the card would keep the entry read on
    // first composition.
    val blockedsState = remember(flushSignal, task.id) {
        // The entry holds a state object whose `value` is the blocked list. A missing entry or a
        // null value leaves the count at 0, so no right-hand bar is drawn.
        AppData.taskData.blockedsByTask[task.id]
    }
    // 1-3   = 4dp
    // 4-8   = 6dp
    // > 8   = 8dp
    val numOfBlockedsCard = blockedsState?.value?.size ?: 0
    // For example, 5 blocked tasks give 6, so the right bar is 6dp wide. The `else` branch also
    // catches 0, but that size is only used when the count is above 0.
    val blockedsBarSize = when {
        numOfBlockedsCard in 1..3 -> 4
        numOfBlockedsCard in 4..8 -> 6
        else -> 8
    }
    // -------------------

    // -------- Workflow-Deps Color ----------
    val (numOfBlockersCard, remainingDependencyWork) = TaskManager.remainingDependencyWork(task)
    // The same thresholds as the blocked bar, applied to the blocker count from
    // `remainingDependencyWork`. Whether this bar is drawn depends on the work fraction, not on
    // this count.
    val blockersBarSize = when {
        numOfBlockersCard in 1..3 -> 4
        numOfBlockersCard in 4..8 -> 6
        else -> 8
    }
    // ---------------------------------------

    Card(
        modifier = modifier
            .padding(horizontal = 8.dp, vertical = 4.dp)
            .shadow(2.dp, shape = MaterialTheme.shapes.medium)
            .drawWithContent {
                // Drawing the content first lets every bar below paint on top of the card's
                // children.
                drawContent()

                // blockedsCard
                if (numOfBlockedsCard > 0) {
                    // Right-edge vertical bar spanning the full height. Its left edge sits at
                    // width minus the bar size, so a thicker bar grows inward.
                    drawRect(
                        color = depBarColor,
                        topLeft = Offset(size.width - blockedsBarSize.dp.toPx(), 0f),
                        size = Size(blockedsBarSize.dp.toPx(), size.height)
                    )
                }

                // Team stripe, 5dp wide, at the left edge and full height. It is drawn on every
                // card, before the marker or workflow bar.
                drawRect(
                    color = teamColor,
                    size = Size(5.dp.toPx(), size.height)
                )

                // Top-Marker
                if (isTopMarker) {
                    // The marker is a full-width bar 10dp tall at the bottom, plus two 5dp-wide
                    // ticks of the same height stacked directly above it at each side. The ticks
                    // therefore span from height minus 20dp to height minus 10dp.
                    val lineWidth = 10.dp.toPx()
                    drawRect(
                        color = Color.fromHex("ffb98a30"),
                        topLeft = Offset(0f, size.height - lineWidth),
                        size = Size(size.width, lineWidth)
                    )
                    // linker Strich (gleiche Höhe wie unterer Balken)
                    drawRect(
                        color = Color.fromHex("ffb98a30"),
                        topLeft = Offset(
                            0f,
                            size.height - (lineWidth * 2)
                        ),
                        size = Size(5.dp.toPx(), lineWidth)
                    )
                    // The right tick mirrors the left one by starting 5dp in from the right edge.
                    drawRect(
                        color = Color.fromHex("ffb98a30"),
                        topLeft = Offset(
                            size.width - 5.dp.toPx(),
                            size.height - (lineWidth * 2)
                        ),
                        size = Size(5.dp.toPx(), lineWidth)
                    )
                } else {

                    // workflow
                    if (remainingDependencyWork > 0f) {
                        // The fraction scales the card width. For example, 0.25 on a 300px-wide
                        // card gives a bottom bar 75px long, starting from the left. This bar only
                        // appears when the card is not a top marker.
                        val fillWidth = size.width * remainingDependencyWork

                        drawRect(
                            color = depBarColor,
                            topLeft = Offset(0f, size.height - blockersBarSize.dp.toPx()),
                            size = Size(fillWidth, blockersBarSize.dp.toPx())
                        )
                    }
                }
            }
            .clip(MaterialTheme.shapes.medium),
        shape = MaterialTheme.shapes.medium,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.background,
        ),
    ) {

        Column(
            modifier = Modifier
                .padding(horizontal = 10.dp)
                .padding(top = 10.dp, bottom = 12.dp),
        ) {

            // The left column takes `weight(1f)`, so the title and tags fill whatever width the
            // action column does not use.
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Column(
                    Modifier
                        .weight(1f),
                ) {
                    Text(text = task.name, fontSize = 14.sp)
                    // `TaskTags` is skipped entirely for an empty config list. Its content lambda
                    // hands back index, name, value and colour for each tag, which `TagView` lays
                    // out.
                    if (tagDisplayConfigs.isNotEmpty()) {
                        TaskTags(
                            task = task,
                            tagDisplayConfigs = tagDisplayConfigs,
                        ) { index, name, value, color ->
                            TagView(name, value, color, index)
                        }
                    }
                }
                Column {
                    // The menu builds its entries through `getItems` and is shown only when
                    // planning tools are enabled.
                    if (showPlanningTools) {
                        IconButtonMenu(
                            image = Icons.Default.MoreHoriz,
                            description = "Task More...",
                            iconModifier = Modifier.alpha(0.7f),
                            getItems = getItems,
                        )
                    }
                    if (onNext != null) {
                        MoveNextArrow(onNext)
                    }
                }
            }

            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Bottom
            ) {
                // The user stamp needs both the flag and a non-empty `assignedTo`. The id is then
                // resolved through `AppData.relUserData`.
                if (showUser && task.assignedTo != "") {
                    val user = AppData.relUserData.getById(task.assignedTo)
                    UserStamp(
                        user = user,
                        textColor = MaterialTheme.colorScheme.onSecondaryContainer,
                        modifier = Modifier
                            .padding(top = 5.dp),
                    )
                }
                Column() {
                    // A null result from `getDatesAsString` leaves the date line out; the team
                    // line below is still governed by `showTeam`.
                    val time = task.getDatesAsString(showStartDate, showEndDate)
                    time?.let {
                        Text(
                            text = it,
                            modifier = Modifier
                                .fillMaxWidth()
                                .alpha(0.6f),
                            fontSize = 12.sp,
                            textAlign = TextAlign.End,
                        )
                    }
                    if (showTeam) {
                        Text(
                            text = AppData.teamData.getNameById(task.team),
                            modifier = Modifier
                                .fillMaxWidth()
                                .alpha(0.6f),
                            fontSize = 10.sp,
                            textAlign = TextAlign.End,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Renders a single tag line. With both name and value it shows "name:" followed by the value. With
 * only one of them it shows that one alone, and when both are null it emits nothing.
 */
@Composable
private fun TagView(
    name: String?,
    value: String?,
    color: Color,
    index: Int,
) {
    // The first tag gets 10dp of top padding to separate the tags from the task name; each later
    // tag gets 5dp.
    val modifier = Modifier.padding(
        top = if (index == 0) 10.dp else 5.dp
    )
    if (name != null) {
        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The name text gets a 5dp end padding so the value does not touch the colon.
            if (value != null) {
                Text(
                    text = "$name:",
                    modifier = Modifier.padding(end = 5.dp),
                    color = color,
                    fontSize = 12.sp,
                    lineHeight = 14.sp,
                )
                Text(
                    text = value,
                    color = color,
                    fontSize = 12.sp,
                    lineHeight = 14.sp,
                )
            } else {
                Text(
                    text = name,
                    color = color,
                    fontSize = 12.sp,
                    lineHeight = 14.sp,
                )
            }
        }
    } else if (value != null) {
        // The value-only case uses the same row layout and padding, so tags without a name line up
        // with named ones.
        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = value,
                color = color,
                fontSize = 12.sp,
                lineHeight = 14.sp,
            )
        }
    }
}
