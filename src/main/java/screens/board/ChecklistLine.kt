/*
 * Shows one checklist entry as either an inline text editor or a checkbox with its label, keeping
 * the name, checked state and edit mode in local Compose state. Each commit, whether an edit or a
 * toggle, goes through save(), which sends a rebuilt ChecklistItem to onChange.
 */
package screens.board

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import components.EditableText
import data.ChecklistItem

@Composable
fun ChecklistLine(
    modifier: Modifier = Modifier,
    item: ChecklistItem,
    onChange: (ChecklistItem) -> Unit,
    onRemove: () -> Unit,
) {
    // These values are seeded from item only on first composition, so later changes to item do not
    // reset them.
    var name by remember { mutableStateOf(item.name) }
    var done by remember { mutableStateOf(item.done) }
    // A blank item, such as a freshly added line, opens directly in edit mode.
    var editing by remember { mutableStateOf(item.name.isEmpty()) }

    // An emptied line is removed instead of being saved.
    fun save() {
        if (name.isEmpty()) onRemove()
        else onChange(ChecklistItem(name, done))
    }

    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (editing) {
            EditableText(
                initialValue = name,
                startWithEdit = true,
                onRemove = { onRemove() },
                onChange = { value, _ ->
                    name = value
                    editing = false
                    save()
                },
            )
        } else {
            Checkbox(
                checked = done,
                onCheckedChange = {
                    done = it
                    save()
                },
            )
            // Tapping the label switches the row back to the editor.
            Text(name, modifier = Modifier.clickable { editing = true }.padding(start = 5.dp))
        }
    }
}
