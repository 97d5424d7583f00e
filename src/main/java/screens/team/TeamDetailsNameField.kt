/*
 * Shows a text field for the team name. Each edit first sets the shared modified flag to true and
 * then applies the new text, either into the held name state or through the caller's onChange
 * callback.
 */
package screens.team

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import components.BasicTextField

private class TeamDetailsNameField(
    private val name: MutableState<String>,
    private val modified: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        BasicTextField(
            value = name.value,
            onValueChange = remember {
                {
                    modified.value = true
                    name.value = it
                }
            }
        )
    }
}

@Composable
fun TeamNameField(name: String, onChange: (String) -> Unit, modified: MutableState<Boolean>) {
    BasicTextField(
        value = name,
        onValueChange = {
            modified.value = true
            onChange(it)
        }
    )
}
