/*
 * Animates the list to the item after first, 300 pixels past its start.
 */
package screens.board

import androidx.compose.foundation.lazy.LazyListState

suspend fun scrollToNextItem(listState: LazyListState, first: Int) {
    listState.animateScrollToItem(first + 1, 300)
}
