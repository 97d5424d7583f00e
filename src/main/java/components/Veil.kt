package components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Translucent scrim over the whole window with the content at the top centre. A click on the scrim
 * outside the content calls onClick; there is no ripple.
 */
@Composable
fun Veil(
    onClick: () -> Unit,
    content: @Composable BoxScope.() -> Unit
) {
    // fillMaxSize lets the scrim cover the whole window. TopCenter places the content at the top.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopCenter
    ) {
        // The scrim is a sibling beneath the content, so clicks on the content never reach it and
        // the content keeps its own semantics instead of merging into the scrim's click.
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(Color.Black.copy(alpha = 0.4f))
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onClick
                )
        )
        // Composed after the scrim so it is drawn on top and takes clicks first.
        content()
    }
}
