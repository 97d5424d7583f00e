/*
 * Renders one tag display setting as a row that toggles between an editor and a compact label.
 * Local state is seeded once from `config`, changed by the editor controls, and returned to the
 * caller only through `onSave` when editing finishes. Colour changes go through a dialog that
 * `AppData` shows and hides.
 */
package screens.board

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.Remove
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
import components.BasicTextField
import components.ClearIconButton
import components.ColorPicker
import components.ColorSwatch
import data.TagDisplayConfig
import unnamed.AppData

@Composable
fun TagDisplayConfigView(
    modifier: Modifier = Modifier,
    config: TagDisplayConfig,
    onSave: (TagDisplayConfig) -> Unit,
    onRemove: () -> Unit,
) {
    // A config with name "status" and field "done" is shown as "status.done", and one with a null
    // field as just "status".
    var displayName by remember { mutableStateOf(if (config.field != null) "${config.name}.${config.field}" else config.name) }
    var name by remember { mutableStateOf(config.name) }
    var field by remember { mutableStateOf(config.field) }
    var color by remember { mutableStateOf(config.color) }
    var showName by remember { mutableStateOf(config.showName) }
    var showField by remember { mutableStateOf(config.showField) }

    // A config with an empty name opens straight into edit mode.
    var editing by remember { mutableStateOf(config.name.isEmpty()) }

    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        if (editing) {
            Text("Name:", modifier = Modifier.padding(end = 5.dp))
            // Newlines are stripped and then `name` and `field` are re-derived on every keystroke,
            // so "a.b.c" gives name "a" and field "b.c".
            BasicTextField(value = displayName) { displayName = it.replace("\n", "")
                // "name.field" splits at the first dot
                val index = displayName.indexOf('.')
                if(index != -1) {
                    name = displayName.substring(0, index)
                    field = displayName.substring(index + 1)
                } else {
                    name = displayName
                    // With no dot the field becomes null, which hides the field checkbox below.
                    field = null
                }
            }
            Text("Show Name:", modifier = Modifier.padding(start = 15.dp, end = 5.dp))
            Checkbox(showName, { showName = it })
            field?.let {
                Text(".")
                Checkbox(showField, { showField = it })
            }
            Text("Color:", modifier = Modifier.padding(start = 15.dp, end = 5.dp))
            ColorSwatch(color, modifier = Modifier.clickable {
                AppData.showDialog {
                    // When no colour is set, the picker starts from a fixed default. The first
                    // callback closes the dialog without changing the colour, and the second
                    // stores the picked colour and then closes it.
                    ColorPicker((color ?: "3a3fcc"), { AppData.hideDialog() }, {
                        color = it
                        AppData.hideDialog()
                    })
                }
            })
            ClearIconButton(Icons.Default.Done, "Finish Tag", modifier = Modifier.padding(start = 15.dp)) {
                // Finishing with an empty name removes the tag instead of saving it.
                if(name.isEmpty()) { onRemove() }
                else {
                    editing = false
                    onSave(TagDisplayConfig(name, field, color, showName, showField))
                }
            }
            ClearIconButton(Icons.Default.Remove, "Remove Tag") {
                onRemove()
            }
        } else {
            // Clicking the label or the swatch returns the row to edit mode.
            Text(displayName, modifier = Modifier.clickable { editing = true }.padding(end = 10.dp))
            // The swatch is shown only when a colour is set.
            color?.let {
                ColorSwatch(it, modifier = Modifier.clickable { editing = true })
            }
        }
    }
}
