/*
 * Adds Modifier extensions that draw a bottom border line and choose a dialog card width from the
 * screen width.
 */
package components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

fun Modifier.bottomBorder(width: Dp, color: Color) = this.drawBehind {
    val strokeWidth = width.value * density
    // Centres the stroke half its width above the bottom edge, so 2dp at density 2 gives a 4px
    // line drawn fully inside the bounds.
    val y = size.height - strokeWidth / 2

    drawLine(
        color,
        Offset(0f, y),
        Offset(size.width, y),
        strokeWidth
    )
}

// Fixed 700dp width on wide screens, full width otherwise.
fun Modifier.dialogCardWidth(screenWidth: Int) = if (screenWidth > 700) {
    this.width(700.dp)
} else {
    this.fillMaxWidth()
}
