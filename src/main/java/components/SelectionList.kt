package components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import theme.surfaceTinted

/**
 * Shows the current selection as a row that opens a menu of all items. Picking an item calls
 * onChange with it and closes the menu. The caller owns selected and must pass the new value back
 * before the row's label changes. getValue supplies the text for both the row and each menu entry.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun <T> SelectionList(
    items: List<T>,
    selected: T?,
    getValue: (T) -> String,
    onChange: (T) -> Unit
) {
    // Open or closed state lives only in this composition, so it starts closed again whenever the
    // call leaves and re-enters the composition.
    val expanded = remember { mutableStateOf(false) }

    // The menu is toggled by the row's own click handler, so the box callback does nothing.
    ExposedDropdownMenuBox(
        expanded = expanded.value,
        onExpandedChange = { },
    ) {
        Row(
            modifier = (
                if (items.isNotEmpty()) {
                    // With an empty list the row gets no click handler, so the menu can never
                    // open.
                    Modifier.clickable(
                        onClick = { expanded.value = !expanded.value }
                    )
                } else Modifier
                )
                .menuAnchor()
                .semantics { role = Role.Button }
                .clip(MaterialTheme.shapes.small),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null selection shows an empty label instead of calling getValue.
            Text(
                text = selected?.let { getValue(it) } ?: "",
                modifier = Modifier.padding(0.dp)
            )
            // The arrow is hidden when there is nothing to choose, matching the missing click
            // handler.
            if (items.isNotEmpty()) {
                Icon(Icons.Default.KeyboardArrowDown, null,
                    modifier = Modifier.padding(0.dp)
                )
            }
        }
        // Tapping outside closes the menu without calling onChange.
        DropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false },
            modifier = Modifier.background(
                color = MaterialTheme.colorScheme.surfaceTinted(
                    tintLevel = 9,
                )
            )
        ) {
            items.forEach { item ->
                DropdownMenuItem(
                    text = { Text(getValue(item)) },
                    onClick = {
                        onChange(item)
                        expanded.value = false
                    },
                    modifier = if (item == selected) {
                        // The match uses ==, so any item equal to selected gets the highlight, not
                        // only the same instance. Equal duplicates in the list would all be
                        // highlighted.
                        Modifier.background(MaterialTheme.colorScheme.secondaryContainer)
                    } else Modifier
                )
            }
        }
    }
}
