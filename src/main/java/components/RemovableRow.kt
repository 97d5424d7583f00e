/*
 * Lays out a label for any item, with an optional remove button pushed to the far end of the row.
 */
package components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment

@Composable
fun <T : Any?> RemovableRow(item: T, getLabel: (T) -> String, onRemove: ((T) -> Unit)?) {
    Row(horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(getLabel(item))
        // A null onRemove leaves a label only; otherwise a click hands the same item back to
        // onRemove.
        if (onRemove != null) {
            ClearIconButton(
                Icons.Default.Remove,
                description = "Remove",
                onClick = { onRemove(item) }
            )
        }
    }
}
