/*
 * Shows a narrow, partly faded forward-arrow button described as "Move to next section" that runs
 * the caller's onClick when pressed.
 */
package components

import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp

@Composable
fun MoveNextArrow(onClick: () -> Unit) {
    ClearIconButton(
        Icons.Default.ArrowForward,
        "Move to next section",
        onClick = { onClick() },
        modifier = Modifier.width(25.dp).alpha(0.7f)
    )
}
