/*
 * Shows a checkbox bound to a shared boolean, and each toggle stores the new value and marks the
 * page as changed.
 */
package screens.board

import androidx.compose.material3.Checkbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun TagConfigCheckbox(valuesAreReused: MutableState<Boolean>, pageChanged: MutableState<Boolean>) {
    // With no remember keys, this handler is built once and keeps writing to the state objects
    // captured then.
    Checkbox(checked = valuesAreReused.value, onCheckedChange = remember {{
        valuesAreReused.value = it
        pageChanged.value = true
    }})
}
