/*
 * Adapts TableDragFiller into a composable taking only the drag height, always passing direction
 * NONE and list index 0 with the stored LazyListState.
 */
package screens.board

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import components.DragDirection

internal class TableDragFillerNone(
    private val listState: LazyListState
) : @Composable (Dp) -> Unit {
    @Composable
    override fun invoke(dragHeight: Dp) {
        TableDragFiller(
            dragHeight = dragHeight,
            tightDragDirection = DragDirection.NONE,
            listIndex = 0,
            listState = listState
        )
    }
}
