/*
 * Adapts TableDragFiller into a composable taking only the current drag direction and height, with
 * the list index and LazyListState fixed when the object is built.
 */
package screens.board

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import components.DragDirection
import androidx.compose.ui.unit.Dp

internal class TableDragFillerAtIndex(
    private val index: Int,
    private val listState: LazyListState
) : @Composable (DragDirection, Dp) -> Unit {
    @Composable
    override fun invoke(inBoundState: DragDirection, dragHeight: Dp) {
        TableDragFiller(
            dragHeight = dragHeight,
            tightDragDirection = inBoundState,
            listIndex = index,
            listState = listState
        )
    }
}
