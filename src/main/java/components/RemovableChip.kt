/*
 * Draws a rounded chip with a label and a small close icon, both in the on-secondary-container
 * colour over the secondary container.
 */
package components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

/**
 * A small rounded chip with a remove icon; clicking the icon calls onClick.
 */
@Composable
fun RemovableChip(text: String, onClick: () -> Unit) {
    // Clip comes before background, so the colour takes the large rounded shape. The end inset is
    // smaller than the start, leaving less space after the icon than before the text.
    Row(
        modifier = Modifier
            .clip(MaterialTheme.shapes.large)
            .background(MaterialTheme.colorScheme.secondaryContainer)
            .padding(start = 10.dp, end = 5.dp, top = 3.dp, bottom = 3.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = text,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSecondaryContainer
        )
        // Only the 16dp icon takes clicks. The text is not clickable, so onClick fires only from
        // the icon.
        ClearIconButton(
            Icons.Default.Close,
            "Remove",
            modifier = Modifier.size(16.dp),
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            onClick = onClick
        )
    }
}
