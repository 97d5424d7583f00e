/*
 * Shows a list of items in one of two modes, chosen by a single remembered edit index. With no
 * index, the rows go to EditableList together with onMove. Once a row is clicked, every row is
 * drawn directly and the clicked one is replaced by editComp. Calling editComp's onComplete clears
 * the index and returns the list to the EditableList mode.
 */
package components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun <T> EditableDetailList(
    items: List<T>,
    keyBuilder: (Int, T) -> Any,
    startingEditIndex: Int? = null,
    verticalSpacing: Dp = 10.dp,
    onMove: (T, Int) -> Unit,
    viewComp: @Composable (index: Int, item: T) -> Unit,
    editComp: @Composable (index: Int, item: T, onComplete: () -> Unit) -> Unit,
) {
    // The state is recreated whenever startingEditIndex changes, because it is the remember key;
    // changing it from 1 to 3 starts editing row 3.
    val editIndexState: MutableState<Int?> = remember(startingEditIndex) {
        mutableStateOf(startingEditIndex)
    }
    var editIndex: Int? by editIndexState
    // While an item is being edited the list is shown as plain rows, without reordering.
    if (editIndex != null) {
        items.forEachIndexed { i, item ->
            key(keyBuilder(i, item)) {
                // Clicking another row while one is being edited moves the index there, so at most
                // one row is in edit mode.
                if(editIndex != i) {
                    ViewRow(
                        i,
                        item,
                        verticalSpacing,
                        viewComp,
                        onClick = remember(editIndexState, i) { { editIndex = i } })
                } else {
                    val onComplete = remember(editIndexState) { { editIndex = null } }
                    editComp(i, item, onComplete)
                }
            }
        }
    } else {
        EditableList(
            items,
            keyBuilder,
            onMove,
        ) { i, item ->
            val onClick = remember(editIndexState, i) { { editIndex = i } }
            ViewRow(i, item, verticalSpacing, viewComp, onClick)
        }
    }
}

@Composable
private fun <T> ViewRow(
    i: Int,
    item: T,
    verticalSpacing: Dp,
    viewComp: @Composable (index: Int, item: T) -> Unit,
    onClick: () -> Unit,
) {
    // Padding is applied after clickable, so the bottom spacing is also part of the clickable
    // area.
    Row(modifier = Modifier
        .clickable(onClick = onClick)
        .padding(bottom = verticalSpacing)
    ) {
        viewComp(i, item)
    }
}
