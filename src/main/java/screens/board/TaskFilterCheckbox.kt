/*
 * Renders a Material checkbox bound to one CheckedField and sets the shared modified flag on every
 * toggle.
 */
package screens.board

import androidx.compose.material3.Checkbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class TaskFilterCheckbox(val field: CheckedField, val modified: MutableState<Boolean>) {
    @Composable()
    operator fun invoke(){
        Checkbox(checked=field.checked.value, onCheckedChange = {
            field.checked.value = it
            modified.value = true
        })
    }
}
