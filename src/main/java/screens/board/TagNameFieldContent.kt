/*
 * Text field that writes each edit into newName and recomputes btnEnabled from it.
 */
package screens.board

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import components.BasicTextField

internal class TagNameFieldContent(
    private val newName: MutableState<String>,
    private val name: MutableState<String>,
    private val btnEnabled: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Typing text exactly equal to name, such as retyping the current name, sets btnEnabled to
        // false; plain string equality means case and spaces count.
        BasicTextField(
            value = newName.value,
            onValueChange = {
                newName.value = it
                btnEnabled.value = newName.value != name.value
            },
            modifier = Modifier.width(250.dp)
        )
    }
}
