/*
 * Runs a long-press-then-drag gesture and writes its progress into a shared DragTargetInfo. Start
 * records the press point and resets the offset. Each drag step adds to the offset. End checks
 * whether the drop lands inside the original bounds, then calls the optional end callback.
 */
package components

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.longPressDragGesture(
    currentState: DragTargetInfo,
    positionInWindow: MutableState<Offset>
) = detectDragGesturesAfterLongPress(
    onDragStart = { offset ->
        currentState.run {
            // The element's window origin plus the local press offset gives the press point in
            // window coordinates, e.g. (100,200)+(10,5)=(110,205).
            dragPosition = positionInWindow.value + offset
            dragOffset = Offset.Zero
        }
    },
    onDragEnd = {
        if (currentState.onDragEnd != null) {
            // Whether the drop point lies back inside the item's original bounds
            currentState.isDroppingToOriginalSpace = currentState.dragItemBounds.contains(
                currentState.dragPosition + currentState.dragOffset
            )
            // The flag is set before this call, so the callback can read it.
            currentState.onDragEnd!!()
        }
    },
    onDragCancel = {
        if (currentState.onDragCancel != null) {
            currentState.onDragCancel!!()
        }
    },
    onDrag = { change, dragAmount ->
        change.consume()
        currentState.dragOffset += Offset(dragAmount.x, dragAmount.y)
        if (currentState.onDrag != null) {
            // Runs after the offset update, so the callback sees the current position.
            currentState.onDrag!!()
        }
    }
)
