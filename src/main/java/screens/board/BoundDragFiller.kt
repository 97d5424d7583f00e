/*
 * Composable function object that renders a DragFiller at a fixed list index, passing through the
 * drag direction and height supplied by its caller.
 */
package screens.board

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

import components.DragDirection

class BoundDragFiller(
    private val index: Int,
    private val listState: LazyListState
) : @Composable (DragDirection, Dp) -> Unit {
    @Composable
    override fun invoke(inBoundState: DragDirection, dragHeight: Dp) {
        DragFiller(dragHeight, inBoundState, index, listState)
    }
}
