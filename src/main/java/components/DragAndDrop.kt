/*
 * Implements long-press drag and drop in Compose around one shared DragTargetInfo.
 * LongPressDraggable provides that DragTargetInfo through a composition local, so every DragTarget
 * and drop target beneath it reads and writes the same drag state. The DragTarget whose window
 * bounds contain the drag point (dragPosition plus dragOffset) installs the onDrag, onDragEnd and
 * onDragCancel callbacks on that state. Its onDrag copies its data, size and content into the
 * state, and LongPressDraggable draws that content as a translucent overlay. Drop targets
 * recompute a direction from their own bounds on each layout pass and show a filler or the frozen
 * dragged content in the gap. Once isDragging is false with a direction still set, a drop target
 * either schedules onDrop after 250 ms or calls onDragCancel.
 */
package components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Without a LongPressDraggable ancestor, reads fall back to a default DragTargetInfo that is not
 * the one given to longPressDragGesture.
 */
val LocalDragTargetInfo: ProvidableCompositionLocal<DragTargetInfo> = compositionLocalOf { DragTargetInfo() }

/**
 * A composable function that provides long-press drag-and-drop functionality.
 *
 * @param modifier Modifier to be applied to the layout.
 * @param content The content to be displayed inside the draggable area.
 */
@Composable
fun LongPressDraggable(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit
) {
    // Kept as a State holder, not only a delegated var, so the same holder can be passed to
    // longPressDragGesture along with the shared state.
    val positionInWindowState = remember { mutableStateOf(Offset.Zero) }
    var positionInWindow by positionInWindowState
    // remember keeps one DragTargetInfo across recompositions; creating a new one would lose a
    // drag in progress.
    val state = remember { DragTargetInfo() }
    CompositionLocalProvider(LocalDragTargetInfo provides state) {

        Box(
            modifier = modifier
                .onGloballyPositioned { positionInWindow = it.positionInWindow() }
                .pointerInput(Unit) {
                    // Keyed on Unit, so the gesture block starts once and keeps the same state and
                    // position holder for this Box's lifetime.
                    longPressDragGesture(state, positionInWindowState)
                }
        ) {
            // Changing the rebuild key recreates the content after a cancelled drag
            key(state.rebuildKey) {
                content()
            }
            // Composed after content so the overlay draws above it, and only while isDragging is
            // true.
            if (state.isDragging) {
                Box(
                    modifier = Modifier
                        .width(state.dragItemWidth)
                        .graphicsLayer {
                            // dragPosition is in window coordinates, and positionInWindow is
                            // subtracted so the overlay, drawn inside this Box, lines up with the
                            // finger.
                            val dragItemPosition =
                                (state.dragPosition + state.dragOffset) - positionInWindow

                            alpha = 0.8f
                            // grabOffset keeps the touched point of the item under the finger. For
                            // example, drag point (300, 500), Box at (0, 100), zero dragOffset and
                            // grabOffset (40, 10) give a translation of (260, 390).
                            if (state.grabOffset != null) {
                                translationX = dragItemPosition.x - state.grabOffset!!.x
                                translationY = dragItemPosition.y - state.grabOffset!!.y
                            } else {
                                translationX = dragItemPosition.x
                                translationY = dragItemPosition.y
                            }
                        }
                ) {
                   // Draws the content lambda that the source DragTarget stored in the shared
                   // state; it is null until that target's onDrag has run.
                   state.draggableComposable?.invoke()
                }
            }
        }
    }
}

/**
 * Delegates to reset on the shared state; the drop targets call it just before their onDrop.
 */
private fun handleFinish(dragInfo: DragTargetInfo) {
    dragInfo.reset()
}

/**
 * A composable function that represents a draggable item.
 *
 * @param modifier Modifier to be applied to the draggable item.
 * @param dtDataToDrop The data associated with the draggable item.
 * @param fillerComp Filler composable (Example: Spacer) to be shown as this item's space is dragged to another drop target.
 * @param onClick Invoked when the item is tapped instead of dragged.
 * @param content The content to be displayed inside the draggable item.
 */
@Composable
fun <T> DragTarget(
    modifier: Modifier,
    dtDataToDrop: T,
    fillerComp: @Composable (listHeight: Dp) ->  Unit,
    onClick: (() -> Unit)? = null,
    content: @Composable () -> Unit
) {
    // Refreshed on every layout pass and read later by the onDrag closure, so the closure sees the
    // latest position and size.
    var currentPosition by remember { mutableStateOf(Offset.Zero) }
    var itemHeight by remember { mutableStateOf(0) }
    var itemWidth by remember { mutableStateOf(0) }
    val currentState = LocalDragTargetInfo.current
    val localDensity = LocalDensity.current
    // Marks this particular item as the source of the drag, unlike currentState.isDragging, which
    // is shared by all targets.
    var isDragged by remember { mutableStateOf(false) }
    var isParentOfDragPosition by remember { mutableStateOf(false) }

    // Taps are detected by clickable on an outer Box with no indication; when onClick is null, a
    // plain Modifier is used.
    val cModifier = if (onClick != null) {
        // remember keeps one interaction source across recompositions.
        val interactionSource = remember {
            MutableInteractionSource()
        }
        Modifier.clickable(
            indication = null,
            interactionSource = interactionSource,
            onClick = onClick
        )
    } else {
        Modifier
    }

    Box(cModifier) {
        Box(
            modifier = modifier
                .onGloballyPositioned {
                    // localToWindow(Offset.Zero) gives the item's top-left in window coordinates,
                    // the same space as dragPosition.
                    currentPosition = it.localToWindow(Offset.Zero)
                    itemHeight = it.size.height
                    itemWidth = it.size.width
                    val bounds = it.boundsInWindow()
                    isParentOfDragPosition = bounds.contains(currentState.dragPosition + currentState.dragOffset)

                    // Only the item under the drag point claims the callbacks, and only before a
                    // drag starts. Once hasDragged is true, items the pointer passes over cannot
                    // take the drag.
                    if (isParentOfDragPosition && !currentState.hasDragged) {
                        // The inner hasDragged check turns every onDrag call after the first into
                        // a no-op.
                        currentState.onDrag = {
                            if (!currentState.hasDragged) {
                                currentState.dragItemBounds = bounds
                                // Offset of the finger inside the item, e.g. a drag y of 520 over
                                // an item top of 500 gives 20, which the overlay subtracts.
                                currentState.grabOffset = currentState.dragPosition - currentPosition
                                currentState.hasDragged = true
                                isDragged = true
                                currentState.dataToDrop = dtDataToDrop
                                currentState.isDragging = true
                                // Storing content lets the overlay and the drop targets draw this
                                // item away from its own slot.
                                currentState.draggableComposable = content
                                currentState.dragItemHeight = with(localDensity) {
                                    itemHeight.toDp()
                                }
                                currentState.dragItemWidth = with(localDensity) {
                                    itemWidth.toDp()
                                }
                            }
                        }

                        // The release counts as a tap only when nothing was dragged, the pointer
                        // is still over this item and onClick exists. Otherwise the source item
                        // freezes the state (isFrozen set, isDragging false), and on their next
                        // pass drop targets see a release over them.
                        currentState.onDragEnd = {
                            if (currentState.hasDragged || !isParentOfDragPosition || onClick == null) {
                                if (isDragged) {
                                    currentState.isFrozen = true
                                    currentState.isDragging = false
                                    currentState.hasDragged = false
                                    isDragged = false
                                }
                            } else {
                                onClick()
                            }
                        }
                        // Bumping rebuildKey makes LongPressDraggable recreate its content; reset
                        // then clears the shared state whether or not this item was the source.
                        currentState.onDragCancel = {
                            if (isDragged) {
                                isDragged = false
                                currentState.rebuildKey += 1
                            }
                            currentState.reset()
                        }
                    }
                }
        ) {
            // While this item is the source, its slot holds a filler of the dragged height before
            // the drag begins or while the pointer is over the slot; after the pointer leaves, the
            // slot collapses.
            if (isDragged) {
                if (isParentOfDragPosition || !currentState.hasDragged) {
                    fillerComp(currentState.dragItemHeight)
                }
            } else {
                // The content is hidden only while frozen as the item being dropped, unless it is
                // dropping back to its own slot; a drop target draws the dropped copy instead.
                if (!currentState.isFrozen || currentState.dataToDrop != dtDataToDrop || currentState.isDroppingToOriginalSpace) {
                    content()
                }
            }
        }
    }

}

/**
 * A composable function that represents a drop target area.
 */
@Composable
fun <T> DropTarget(
    modifier: Modifier,
    dataToDrop: T,
    fillerComp: @Composable (dragDirection: DragDirection, listHeight: Dp) ->  Unit,
    canDrop: (T) -> Boolean = { true },
    onDrop: (DragDirection, T) -> Unit,
    content: @Composable () -> Unit
) {
    val dragInfo = LocalDragTargetInfo.current
    // Read during composition and captured by the layout callback below, which therefore uses the
    // values from the latest composition.
    val dragPosition = dragInfo.dragPosition
    val dragOffset = dragInfo.dragOffset
    var dragDirection by remember { mutableStateOf(DragDirection.NONE) }
    var tightDragDirection by remember { mutableStateOf(DragDirection.NONE) }

    Box(
        modifier = modifier.onGloballyPositioned {
            val bounds = it.boundsInWindow()
            // Outside an active drag or a frozen drop, the direction returns to NONE.
            if (!dragInfo.isDragging && !dragInfo.isFrozen) {
                dragDirection = DragDirection.NONE
            } else {
                if (bounds.contains(dragPosition + dragOffset)) {
                    // Hysteresis keeps the direction from flickering near the centre. With bounds
                    // y 100..200 and direction TOP, it flips to BOTTOM only past y 175, and from
                    // BOTTOM back to TOP only above 125. From NONE, the centre at 150 decides.
                    if (dragDirection == DragDirection.TOP) {
                        dragDirection =
                            if ((dragPosition.y + dragOffset.y) > bounds.centerLeft.y + bounds.height / 4
                            )
                                DragDirection.BOTTOM else DragDirection.TOP
                    } else if (dragDirection == DragDirection.BOTTOM) {
                        dragDirection =
                            if ((dragPosition.y + dragOffset.y) < bounds.centerLeft.y - bounds.height / 4
                            )
                                DragDirection.TOP else DragDirection.BOTTOM
                    } else
                        dragDirection =
                            if ((dragPosition.y + dragOffset.y) > bounds.centerLeft.y
                            )
                                DragDirection.BOTTOM else DragDirection.TOP

                    // Marks the outer eighth at each edge. With bounds 100..200 it is TOP below
                    // 112.5, BOTTOM above 187.5 and NONE between; it is only passed to fillerComp.
                    tightDragDirection =
                        if ((dragPosition.y + dragOffset.y) < bounds.topLeft.y + bounds.height / 8
                        )
                            DragDirection.TOP
                        else if ((dragPosition.y + dragOffset.y) > bounds.bottomLeft.y - bounds.height / 8
                        )
                            DragDirection.BOTTOM
                        else
                            DragDirection.NONE

                } else {
                    dragDirection = DragDirection.NONE
                }
            }
        }
    ) {
        Column {
            // Determines if the item being dragged can be dropped here; an item is never dropped onto itself
            val canDropHere = dragInfo.dataToDrop != null && dataToDrop != (dragInfo.dataToDrop) && canDrop(dragInfo.dataToDrop as T)

            // A set direction while isDragging is false means the pointer was released over this
            // target.
            val nearestSlotData = if (dragDirection != DragDirection.NONE && !dragInfo.isDragging) {
                dragInfo.dataToDrop
            } else {
                null
            }

            // Gap above the content: a frozen state shows the dragged item itself; otherwise a
            // filler of the dragged item's height is shown.
            if (canDropHere && dragDirection == DragDirection.TOP && !dragInfo.isDroppingToOriginalSpace) {
                if (dragInfo.isFrozen && dragInfo.draggableComposable != null) {
                    dragInfo.draggableComposable?.invoke()
                } else {
                    fillerComp(tightDragDirection, dragInfo.dragItemHeight)
                }
            }

            content()

            // Same as the gap above, but below the content when the direction is BOTTOM.
            if (canDropHere && dragDirection == DragDirection.BOTTOM && !dragInfo.isDroppingToOriginalSpace) {
                if (dragInfo.isFrozen && dragInfo.draggableComposable != null) {
                    dragInfo.draggableComposable?.invoke()
                } else {
                    fillerComp(tightDragDirection, dragInfo.dragItemHeight)
                }
            }

            if (nearestSlotData != null) {
                if (canDropHere && !dragInfo.isDroppingToOriginalSpace) {
                    // Captured now so the delayed call uses the direction at release, not a value
                    // from a later layout pass.
                    val direction = dragDirection
                    // Runs on a new MainScope after 250 ms; the shared state is reset before
                    // onDrop receives the dragged item's data.
                    MainScope().launch {
                        delay(250)
                        handleFinish(dragInfo)
                        onDrop(direction, nearestSlotData as T)
                    }
                } else {
                    // Released over a target that refuses the item, or over the item's original
                    // space: the drag is cancelled instead of dropped.
                    if (dragInfo.onDragCancel != null) {
                        dragInfo.onDragCancel!!()
                    }
                }
            }
        }
    }
}

/**
 * Accepts drops only in a region after its content. The trailing Column, which fills the remaining
 * height when catchBeyondContent is true, reports BOTTOM whenever it contains the drag point.
 * Drops here therefore always pass BOTTOM to onDrop.
 */
@Composable
fun <T> ParentDropTarget(
    modifier: Modifier,
    dataToDrop: T,
    catchBeyondContent: Boolean = false,
    fillerComp: @Composable (listHeight: Dp) ->  Unit,
    canDrop: (T) -> Boolean = { true },
    onDrop: (DragDirection, T) -> Unit,
    content: @Composable () -> Unit
) {
    val dragInfo = LocalDragTargetInfo.current
    val dragPosition = dragInfo.dragPosition
    val dragOffset = dragInfo.dragOffset
    var dragDirection by remember { mutableStateOf(DragDirection.NONE) }

    Column(
        modifier = modifier
    ) {
        // Determines if the item being dragged can be dropped here; an item is never dropped onto itself
        val canDropHere = dragInfo.dataToDrop != null && dataToDrop != (dragInfo.dataToDrop) && canDrop(dragInfo.dataToDrop as T)

        val nearestSlotData = if (dragDirection != DragDirection.NONE && !dragInfo.isDragging) {
            dragInfo.dataToDrop
        } else {
            null
        }

        Column {
            content()
        }

        // weight is available because this Column sits in the outer Column's scope; without
        // catchBeyondContent, the zone is only as tall as its filler.
        Column(
            modifier = (if (catchBeyondContent) Modifier.weight(1f) else Modifier).fillMaxWidth()
        .onGloballyPositioned {
            val bounds = it.boundsInWindow()
            if (!dragInfo.isDragging && !dragInfo.isFrozen) {
                dragDirection = DragDirection.NONE
            } else {
                if (bounds.contains(dragPosition + dragOffset)) {
                    dragDirection = DragDirection.BOTTOM
                } else {
                    dragDirection = DragDirection.NONE
                }
            }
        }
    ) {

            if (canDropHere && dragDirection == DragDirection.BOTTOM) {
                if (dragInfo.isFrozen && dragInfo.draggableComposable != null) {
                    dragInfo.draggableComposable?.invoke()
                } else {
                    fillerComp(dragInfo.dragItemHeight)
                }
            }

        }

        // Unlike DropTarget, dragDirection is read inside the coroutine after the delay, not
        // captured at release.
        if (nearestSlotData != null) {
            if (canDropHere && !dragInfo.isDroppingToOriginalSpace) {
                MainScope().launch {
                    delay(250)
                    handleFinish(dragInfo)
                    onDrop(dragDirection, nearestSlotData as T)
                }
            } else {
                if (dragInfo.onDragCancel != null) {
                    dragInfo.onDragCancel!!()
                }
            }
        }
    }

}


/**
 * Works like ParentDropTarget but has no data of its own, so there is no self-drop check and any
 * item that canDrop accepts may land here. The whole Column is the hit area, and the filler
 * follows the content.
 */
@Composable
fun <T> DetachedDropTarget(
    modifier: Modifier,
    fillerComp: @Composable (listHeight: Dp) ->  Unit,
    canDrop: (T) -> Boolean = { true },
    onDrop: (DragDirection, T) -> Unit,
    content: @Composable () -> Unit
) {
    val dragInfo = LocalDragTargetInfo.current
    val dragPosition = dragInfo.dragPosition
    val dragOffset = dragInfo.dragOffset
    var dragDirection by remember { mutableStateOf(DragDirection.NONE) }

    Column(
        modifier = modifier
            .onGloballyPositioned {
                val bounds = it.boundsInWindow()
                if (!dragInfo.isDragging && !dragInfo.isFrozen) {
                    dragDirection = DragDirection.NONE
                } else {
                    if (bounds.contains(dragPosition + dragOffset)) {
                        dragDirection = DragDirection.BOTTOM
                    } else {
                        dragDirection = DragDirection.NONE
                    }
                }
            }
    ) {
        // Determines if the item being dragged can be dropped here
        val canDropHere = dragInfo.dataToDrop != null && canDrop(dragInfo.dataToDrop as T)

        // As in the other targets, non-null only when the pointer was released inside this Column.
        val nearestSlotData = if (dragDirection != DragDirection.NONE && !dragInfo.isDragging) {
            dragInfo.dataToDrop
        } else {
            null
        }

        Column {
            content()

            if (canDropHere && dragDirection == DragDirection.BOTTOM) {
                if (dragInfo.isFrozen && dragInfo.draggableComposable != null) {
                    dragInfo.draggableComposable?.invoke()
                } else {
                    fillerComp(dragInfo.dragItemHeight)
                }
            }
        }

        if (nearestSlotData != null) {
            // isDroppingToOriginalSpace still sends the release to onDragCancel, even though this
            // target has no item of its own.
            if (canDropHere && !dragInfo.isDroppingToOriginalSpace) {
                MainScope().launch {
                    delay(250)
                    handleFinish(dragInfo)
                    onDrop(dragDirection, nearestSlotData as T)
                }
            } else {
                if (dragInfo.onDragCancel != null) {
                    dragInfo.onDragCancel!!()
                }
            }
        }

    }
}
