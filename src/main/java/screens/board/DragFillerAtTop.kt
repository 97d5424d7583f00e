package screens.board

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

import components.DragDirection

import kotlin.jvm.internal.Ref

/**
 * Reads listState.element at each composition, so a LazyListState swapped into the Ref later is
 * picked up without rebuilding this filler.
 */
class DragFillerAtTop(private val listState: Ref.ObjectRef<LazyListState>) :
    @Composable (Dp) -> Unit {
    @Composable
    override fun invoke(dragHeight: Dp) {
        DragFiller(dragHeight, DragDirection.NONE, 0, listState.element)
    }
}
