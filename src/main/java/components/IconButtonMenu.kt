/*
 * Shows an icon button that opens a dropdown of small text rows built from getItems. Clicking an
 * enabled row closes the menu and then runs that item's action; disabled rows are dimmed and
 * ignore clicks.
 */
package components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun IconButtonMenu(image: ImageVector, description: String, iconModifier : Modifier =  Modifier,
                   getItems : ()->List<MenuItem>) {
    // Remembered open/closed flag: the button sets it true, while dismissing the menu or clicking
    // an item sets it false.
    var expanded by remember { mutableStateOf(false) }
    Box(contentAlignment = Alignment.TopStart) {
        ClearIconButton(image, description, modifier = iconModifier, onClick = remember { { expanded = true } })
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = remember { { expanded = false } },
            modifier = Modifier.wrapContentHeight().clip(MaterialTheme.shapes.small)
        ) {
            // The item list is read inside the menu's content lambda, not at the top of
            // IconButtonMenu.
            for (item in getItems()) {
                var modifier = Modifier.fillMaxWidth()
                if (item.enabled)
                    // Keyed on item, so a new handler is built only when the item changes; the
                    // menu is closed before onClick runs.
                    modifier = modifier.clickable(onClick = remember(item) { { expanded = false; item.onClick() } })
                // Disabled rows reuse the current content color at 0.8 alpha.
                Text(
                    item.text,
                    modifier.padding(horizontal = 10.dp, vertical = 5.dp),
                    color = if (item.enabled) LocalContentColor.current else LocalContentColor.current.copy(alpha = .8f),
                    fontSize = 12.sp,
                    lineHeight = 12.sp,
                )
            }
        }
    }
}
