/*
 * Renders one entry of the shared tags list through TagDisplayConfigView and writes its edits back
 * into that list, setting modified on any save or removal.
 */
package screens.board

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import data.TagDisplayConfig

@Composable
fun TaskFilterTagItem(
    index: Int,
    tag: TagDisplayConfig,
    tags: SnapshotStateList<TagDisplayConfig>,
    modified: MutableState<Boolean>
) {
    // Saving replaces the element at index, while removing goes by value, so the first element
    // equal to tag is the one deleted.
    TagDisplayConfigView(
        Modifier.padding(bottom = 15.dp), tag,
        onSave = {
            tags[index] = it
            modified.value = true
        },
        onRemove = {
            tags.remove(tag)
            modified.value = true
        }
    )
}
