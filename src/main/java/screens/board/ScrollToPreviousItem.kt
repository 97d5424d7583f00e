/*
 * Animates the list back one item, using a -200 pixel offset.
 */
package screens.board

import androidx.compose.foundation.lazy.LazyListState

suspend fun scrollToPreviousItem(listState: LazyListState, first: Int) {
    // At index 0 it stays on item 0, offset 0.
    if (first == 0) {
        listState.animateScrollToItem(0, 0)
    } else {
        listState.animateScrollToItem(first - 1, -200)
    }
}
