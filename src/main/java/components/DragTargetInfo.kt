/*
 * Holds the state of one drag: its position and offset, the dragged item's composable and size,
 * the data to drop and the callbacks for click, drag, end and cancel.
 */
package components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

class DragTargetInfo {
    /**
     * These four fields are Compose state, so composables that read them recompose when they
     * change, while the fields below are plain and trigger nothing.
     */
    var isDragging: Boolean by mutableStateOf(false)
    var dragPosition by mutableStateOf(Offset.Zero)
    var dragOffset by mutableStateOf(Offset.Zero)
    var rebuildKey by mutableStateOf(0)
    var draggableComposable: (@Composable () -> Unit)? = null
    var dragItemBounds = Rect.Zero
    var dragItemWidth: Dp = 0.dp
    var dragItemHeight: Dp = 0.dp
    var grabOffset: Offset? = null
    var hasDragged: Boolean = false
    var dataToDrop: Any? = null
    var isFrozen = false

    var onClick: (() -> Unit)? = null
    var onDrag: (() -> Unit)? = null
    var onDragEnd: (() -> Unit)? = null
    var onDragCancel: (() -> Unit)? = null

    var isDroppingToOriginalSpace = false

    /**
     * Clears the per-item details and onClick, but isDragging, the positions, rebuildKey and the
     * onDrag, onDragEnd and onDragCancel callbacks keep their values.
     */
    fun reset() {
        draggableComposable = null
        dragItemBounds = Rect.Zero
        dragItemWidth = 0.dp
        dragItemHeight = 0.dp
        grabOffset = null
        hasDragged = false
        isFrozen = false
        dataToDrop = null

        onClick = null

        isDroppingToOriginalSpace = false

    }
}
