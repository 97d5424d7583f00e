package components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun Modifier.scrollbar(
    state: LazyListState,
    horizontal: Boolean,
    thickness: Dp = 2.dp,
    barCornerRadius: Dp = 4.dp,
    barColor: Color = Color.Black,
    key: String,
) = run {
    // Keyed state: a new key resets the average, item count and highest index seen, so a different
    // list starts its estimate from scratch.
    var itemHeight by remember(key) { mutableStateOf(0) }
    var count by remember(key) { mutableStateOf(0) }
    // Starts at -1 so that index 0 counts as newly seen on the first draw.
    var maxIndexSeen by remember(key) { mutableStateOf(-1) }
    drawWithContent {
        drawContent()

        if (state.layoutInfo.visibleItemsInfo.isNotEmpty()) {
            // interpret the average item as the default size for items. this should work for both fixed and non-fixed items
            // the downside is that this might counteract the height of items entering the screen while an items in currently
            // animating down in size
            // so to mitigate this we only re-compute the average if a larger index was discovered (new item came on screen)
            if (state.layoutInfo.visibleItemsInfo.last().index > maxIndexSeen) {
                var total = itemHeight * count
                state.layoutInfo.visibleItemsInfo.forEach {
                    // Only items past the highest index seen are added, so no item is counted
                    // twice.
                    if (it.index > maxIndexSeen) {
                        total += it.size
                        count++
                    }
                }
                // Integer division; running average weighted by all items counted so far, e.g. 3
                // items averaging 40 plus one new 60 gives (120+60)/4 = 45.
                itemHeight = total / count

                maxIndexSeen = state.layoutInfo.visibleItemsInfo.last().index
            }

            val viewportSize = if (horizontal) size.width else size.height
            val estimatedFullListSize = itemHeight * state.layoutInfo.totalItemsCount

            // omit drawing the bar if no scrolling is needed
            if (viewportSize < estimatedFullListSize) {
                // Position is estimated from whole items above the first visible one plus its
                // partial scroll.
                val viewportOffset = state.firstVisibleItemIndex * itemHeight + state.firstVisibleItemScrollOffset
                val barPosition = (viewportOffset.toFloat() / estimatedFullListSize) * viewportSize
                // Bar length is the visible fraction of the estimated list, e.g. a 500 px viewport
                // over 2000 px gives 125 px.
                val barSize = (viewportSize / estimatedFullListSize) * viewportSize

                drawRoundRect(
                    color = barColor,
                    topLeft = if (horizontal) Offset(barPosition, size.height - thickness.toPx()) else Offset(size.width - thickness.toPx(), barPosition),
                    size = if (horizontal) Size(barSize, thickness.toPx()) else Size(thickness.toPx(), barSize),
                    cornerRadius = CornerRadius(barCornerRadius.toPx(), barCornerRadius.toPx()),
                )
            }
        }
    }
}
