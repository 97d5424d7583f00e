/*
 * Composable function object rendering a DragFiller at a fixed list index with no drag direction,
 * taking only the filler height.
 */
package screens.board

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

import components.DragDirection

class IndexDragFiller(
    private val index: Int,
    private val listState: LazyListState
) : @Composable (Dp) -> Unit {
    @Composable
    override fun invoke(dragHeight: Dp) {
        DragFiller(dragHeight, DragDirection.NONE, index, listState)
    }
}
