/*
 * Draws a swim-lane board as a row of cards, one for each entry in sectionsState, each filled by a
 * SwimLaneSectionContent. When needsHorizontalScrollState is true the row scrolls sideways and
 * lanes are a fixed width. Otherwise the lanes split the row width equally. Each lane's scroll
 * position is kept in listStates under its section name, so it outlives rebuilds caused by
 * changing forceRenderState. Each lane's tasks come from getSectionTasks, using the shared task
 * list, filter and search values.
 */
package screens.board

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import data.Task
import data.TaskFilter

import search.Search

internal class SwimLaneBoardContent(
    private val boardScroll: ScrollState,
    private val needsHorizontalScrollState: MutableState<Boolean>,
    private val listStates: MutableMap<String, LazyListState>,
    private val tasks: SnapshotStateList<Task>,
    private val filter: TaskFilter,
    private val search: Search,
    private val fixingChainState: MutableState<Boolean>,
    private val showPlanningTools: Boolean,
    private val cardCorners: RoundedCornerShape,
    private val forceRenderState: MutableState<Int>,
    private val sectionsState: MutableState<List<LaneSection>>,
    private val filterSearchState: MutableState<Search>,
    private val showTaskDetails: (Task) -> Unit,
    private val showUser: Boolean,
    private val showTeam: Boolean,
    private val showStartDate: Boolean,
    private val showEndDate: Boolean,
    private val tagDisplaysState: MutableState<List<RuntimeTagDisplayConfig>>
) {
    /**
     * Declared as a BoxScope extension, so it can only be called inside a Box's content lambda.
     */
    @Composable
    fun BoxScope.SwimLaneBoardContentImpl() {
        val needsHorizontalScroll by needsHorizontalScrollState
        // Both branches use the same padding and differ only in horizontalScroll, so fixed-width
        // lanes can run past the visible width and be scrolled to.
        val scrollModifier = if (needsHorizontalScroll) {
            Modifier.fillMaxWidth()
                .padding(start = 5.dp, top = 8.dp, end = 5.dp)
                .horizontalScroll(boardScroll)
        } else {
            Modifier.fillMaxWidth()
                .padding(start = 5.dp, top = 8.dp, end = 5.dp)
        }
        Row(
            scrollModifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Changing forceRender rebuilds all lanes
            key(forceRenderState.value) {
                sectionsState.value.forEach { section ->
                    val listState = listStates.getOrPut(section.section) { LazyListState() }
                    // Keyed on the state holder itself, so the same lambda instance is reused
                    // across recompositions; dismissing the search popup sets fixingChainState to
                    // true.
                    val onSearchPopupDismiss = remember(fixingChainState) {
                        { fixingChainState.value = true }
                    }
                    // Recomputed on every composition of the lane, passing both the fixed search
                    // and the current filterSearchState value.
                    val sectionList = getSectionTasks(
                        tasks,
                        section,
                        filter,
                        search,
                        filterSearchState.value,
                        onSearchPopupDismiss
                    )
                    // Starts as null and resets to null whenever filter or showPlanningTools
                    // changes, because remember discards the value on a key change. A forceRender
                    // change also drops it.
                    val topMarkerIndexState = remember(filter, showPlanningTools) {
                        mutableStateOf<Int?>(null)
                    }
                    // With scrolling, six lanes take 6 × (250 + 10) = 1560dp plus 10dp of row
                    // padding. Without scrolling, weight(1f) gives every lane an equal share of
                    // the row.
                    val columnModifier = if (needsHorizontalScroll) {
                        Modifier.fillMaxHeight()
                            .padding(horizontal = 5.dp)
                            .width(250.dp)
                    } else {
                        Modifier.fillMaxHeight()
                            .padding(horizontal = 5.dp)
                            .weight(1f)
                    }
                    Card(columnModifier, shape = cardCorners) {
                        // A new SwimLaneSectionContent is built on each recomposition, and
                        // invoke(this) hands it the Card's column scope to draw into.
                        SwimLaneSectionContent(
                            section,
                            showTaskDetails,
                            filter,
                            showPlanningTools,
                            forceRenderState,
                            tasks,
                            listState,
                            sectionList,
                            showUser,
                            showTeam,
                            showStartDate,
                            showEndDate,
                            topMarkerIndexState,
                            tagDisplaysState
                        ).invoke(this)
                    }
                }
            }
        }
    }
}
