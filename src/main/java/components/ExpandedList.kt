package components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Remove
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A header with an add button above the list's rows, or above the edit form while isEdit is set.
 * Clicking a row calls onUpdate(row, null) to open it for editing; its remove icon calls
 * onUpdate(row, list without that row).
 */
@Composable
fun <T> ExpandedList(
    label: @Composable () -> Unit,
    addButton: @Composable () -> Unit,
    list: List<T>,
    displayValue: @Composable (T) -> Unit,
    onUpdate: (T?, List<T>?) -> Unit,
    editForm: @Composable () -> Unit,
    isEdit: Boolean,
) {
    Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            label()
            addButton()
        }
        // While editing, the rows are hidden and only the form shows under the header.
        if (isEdit) {
            editForm()
        } else {
            // Keys should differ between rows so each row keeps its own state when the list is
            // reordered.
            list.forEach { item ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f) gives the clickable area all the width left beside the remove
                    // icon.
                    Box(Modifier.weight(1f).clickable { onUpdate(item, null) }) {
                        displayValue(item)
                    }
                    // list - item drops only the first element equal to item. The caller gets the
                    // removed row and the shortened list in one call.
                    ClearIconButton(
                        Icons.Default.Remove,
                        "Remove",
                        onClick = { onUpdate(item, list - item) }
                    )
                }
            }
        }
    }
}
