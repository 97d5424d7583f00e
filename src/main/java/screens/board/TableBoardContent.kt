/*
 * Draws the board as a table: a header row of column titles, then a lazily built list of task
 * rows, one row per filtered entry. The header and the list share one width modifier so their
 * columns line up. When needsHorizontalScroll is set, that width is fixed and the outer column
 * scrolls sideways with boardScroll. Otherwise both fill the available width. Each row is built by
 * TableViewItemContent, which gets the shared list state, forceRender, collapsed map and filter,
 * and is then invoked with the item scope and row index.
 */
package screens.board

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import components.bottomBorder
import components.scrollbar
import data.Task
import data.TaskFilter
import theme.surfaceTinted

@Composable
internal fun BoxScope.TableBoardContent(
    boardScroll: ScrollState,
    needsHorizontalScroll: MutableState<Boolean>,
    columnNames: List<String>,
    filteredTasks: List<SectionTask>,
    columnRatios: List<Float>,
    forceRender: MutableState<Int>,
    tasks: SnapshotStateList<Task>,
    filter: TaskFilter,
    collapsed: SnapshotStateMap<String, Boolean>,
    showDetailTask: (Task) -> Unit,
    borderColor: Color,
    tagDisplays: MutableState<List<RuntimeTagDisplayConfig>>,
) {
    // The entire board canvas, which includes the column titles and the table of task rows
    Column(
        if (needsHorizontalScroll.value) Modifier.fillMaxWidth().padding(start = 5.dp, top = 8.dp, end = 5.dp).horizontalScroll(boardScroll)
        else Modifier.fillMaxWidth().padding(start = 5.dp, top = 8.dp, end = 5.dp),
    ) {
        // Fixed width is 150 dp per column, so 6 columns give a 900 dp table that overflows into
        // the horizontal scroll.
        val tableModifier =
            if (needsHorizontalScroll.value) Modifier.width((columnNames.size * 150).dp)
            else Modifier.fillMaxWidth()
        Row(
            modifier = tableModifier
                .padding(start = 5.dp, end = 5.dp)
                .bottomBorder(1.dp, MaterialTheme.colorScheme.onSurface),
        ) {
            // columnRatios is read with the same index, so it must have at least as many entries
            // as columnNames.
            for (i in columnNames.indices) TaskColumnHeader(
                columnNames[i],
                columnRatios[i],
            )
        }
        // The state is remembered outside the key block, so a forceRender rebuild keeps the list's
        // scroll position.
        val state = rememberLazyListState()
        // Changing forceRender rebuilds the whole list
        key(forceRender.value) {
            // The scrollbar gets a key derived from filter.id and the row count, and the list
            // shares its state.
            LazyColumn(modifier = tableModifier.scrollbar(state, false, barColor = MaterialTheme.colorScheme.surfaceTinted(2), key = filter.id + filteredTasks.size), state = state) {
                // The key joins the row's position and its hash, so no two rows share one.
                itemsIndexed(filteredTasks, key = { i, obj -> "$i:${obj.hashCode()}" }) { i, _ ->
                    TableViewItemContent(
                        filteredTasks, tasks, state, forceRender, collapsed, filter, showDetailTask,
                        columnRatios, borderColor, tagDisplays
                    )(this, i)
                }
            }
        }
    }
}
