/*
 * Lists all BoardView entries by their prettyName labels, with the current view selected. Picking
 * one stores it in view and sets modified to true.
 */
package screens.board

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import components.SelectionList
import data.BoardView

@Composable
fun TaskFilterViewSelector(
    view: MutableState<BoardView>,
    modified: MutableState<Boolean>
) {
    SelectionList<BoardView>(
        BoardView.entries, view.value,
        { BoardView.prettyName(it) },
        {
            view.value = it
            modified.value = true
        }
    )
}
