package screens.board

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

import components.DragDirection

/**
 * Filler for drops onto the lane itself: placed at index 0 of the lane's list, with no drag
 * direction.
 */
class DragFillerAtTop(private val listState: LazyListState) :
    @Composable (Dp) -> Unit {
    @Composable
    override fun invoke(dragHeight: Dp) {
        DragFiller(dragHeight, DragDirection.NONE, 0, listState)
    }
}
