/*
 * Wraps an editable tag field row so that saving or removing updates the shared field list, marks
 * the page changed, ends editing and closes the dialog.
 */
package screens.board

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import data.TagField

@Composable
internal fun TagConfigFieldRow(fields: SnapshotStateList<TagField>, pageChanged: MutableState<Boolean>, editIndex: MutableState<Int?>, index: Int, tag: TagField, closeDialog: () -> Unit) {
    EditableTagFieldRow(
        field = tag,
        onSave = remember(index, closeDialog) {{
            // A null result saves nothing but still ends editing and closes the dialog.
            if (it != null) {
                pageChanged.value = true
                fields[index] = it
            }
            editIndex.value = null
            closeDialog()
        }},
        onRemove = remember(tag, closeDialog) {{
            pageChanged.value = true
            // Removes the first element equal to tag, not by index.
            fields.remove(tag)
            editIndex.value = null
            closeDialog()
        }}
    )
}
