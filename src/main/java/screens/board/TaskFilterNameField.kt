/*
 * Text field bound to name. Every edit stores the new text in name and sets modified to true.
 */
package screens.board

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import components.BasicTextField

@Composable
fun TaskFilterNameField(
    name: MutableState<String>,
    modified: MutableState<Boolean>
) {
    BasicTextField(
        value = name.value,
        onValueChange = {
            name.value = it
            modified.value = true
        }
    )
}
