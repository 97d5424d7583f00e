package components

import androidx.compose.foundation.clickable
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics

/**
 * Clickable icon with button semantics; when disabled it is drawn dimmed and not clickable.
 */
@Composable
fun ClearIconButton(
    image: ImageVector,
    description: String,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
    color: Color = LocalContentColor.current,
    onClick: () -> Unit,
) = if (enabled) Icon(
    image,
    description,
    modifier
        .clip(MaterialTheme.shapes.small)
        .semantics { role = Role.Button }
        .clickable(onClick = onClick),
    color
) else Icon(
    image,
    description,
    modifier
        .clip(MaterialTheme.shapes.small),
    color.copy(alpha = 0.4f)
)
