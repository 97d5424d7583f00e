/*
 * Shows one editable checklist entry and writes edits back into the caller's shared list by
 * position, setting the shared modified flag on every edit or removal.
 */
package screens.board

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import data.ChecklistItem

class ChecklistRow(
    private val checklistItems: SnapshotStateList<ChecklistItem>,
    private val modified: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(i: Int, checklistItem: ChecklistItem) {
        // Edits replace the item at index i, so i must match the item's position; renaming the
        // last of three items (index 2) appends a blank one, giving four, while renaming an
        // earlier item adds nothing.
        ChecklistLine(
            modifier = Modifier.padding(top = 10.dp),
            item = checklistItem,
            onChange = {
                modified.value = true
                val old = checklistItems[i]
                checklistItems[i] = it
                // Renaming the trailing row appends a fresh blank one
                if (i == checklistItems.size - 1 && old.name != it.name) checklistItems.add(ChecklistItem(""))
            },
            onRemove = {
                modified.value = true
                checklistItems.removeAt(i)
            })
    }
}
