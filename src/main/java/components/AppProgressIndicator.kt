/*
 * Shows an indeterminate circular progress spinner. Its width comes from the caller and defaults
 * to 50dp, and it uses the current Material theme's secondary color for the indicator and
 * surfaceVariant for the track.
 */
package components

import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun AppProgressIndicator(width: Dp = 50.dp) {
    CircularProgressIndicator(
        modifier = Modifier.width(width),
        color = MaterialTheme.colorScheme.secondary,
        trackColor = MaterialTheme.colorScheme.surfaceVariant,
    )
}
