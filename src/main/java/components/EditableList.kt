package components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier

/**
 * Column whose rows can be reordered with a long-press drag. A row dropped on the top or bottom
 * half of another row moves before or after it; onMove gets the moved item and its new index in
 * the list after the item is removed, so the caller removes it and adds it back at that index.
 */
@Composable
fun <T> EditableList(
    items: List<T>,
    keyBuilder: (Int, T) -> Any,
    onMove: (T, Int) -> Unit,
    content: @Composable (index: Int, item: T) -> Unit,
) {
    LongPressDraggable {
        Column {
            items.forEachIndexed { i, item ->
                key(keyBuilder(i, item)) {
                    // Example: in A B C D, dropping B (index 1) on the bottom half of D (index 3)
                    // gives target 2, then 3; removing B and inserting at 3 yields A C D B. If
                    // moved is not in items, indexOf gives -1 and no shift applies; with equal
                    // items, the first match is used.
                    DropTarget(
                        modifier = Modifier,
                        dataToDrop = item,
                        fillerComp = { _, height -> Spacer(Modifier.height(height)) },
                        onDrop = { direction, moved ->
                            // Rows after the moved one shift up by one once it is removed.
                            val from = items.indexOf(moved)
                            val target = if (from in 0 until i) i - 1 else i
                            onMove(moved, if (direction == DragDirection.BOTTOM) target + 1 else target)
                        }
                    ) {
                        // Each row is both a drop target and a drag source, so any row can be
                        // dragged onto any other.
                        DragTarget(
                            modifier = Modifier,
                            dtDataToDrop = item,
                            fillerComp = { height -> Spacer(Modifier.height(height)) }
                        ) {
                            content(i, item)
                        }
                    }
                }
            }
        }
    }
}
