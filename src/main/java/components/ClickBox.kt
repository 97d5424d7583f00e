/*
 * Draws a tappable label on a coloured, rounded background, which accessibility services announce
 * as a button.
 */
package components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/**
 * A small clickable box with the given background colour.
 */
@Composable
fun ClickBox(text: String, color: Color, onClick: () -> Unit) {
    // Order matters here. Clip comes before background and clickable, so the colour and the click
    // ripple follow the small rounded shape. Padding comes last, so the whole padded area is both
    // coloured and clickable.
    Box(
        modifier = Modifier
            .clip(MaterialTheme.shapes.small)
            .background(color)
            .semantics { role = Role.Button }
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 5.dp)
    ) {
        Text(text)
    }
}
