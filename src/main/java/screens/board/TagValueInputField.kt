/*
 * Edits the proposed tag value, storing each keystroke in newValue and enabling Change only when
 * it differs from value.
 */
package screens.board

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import components.BasicTextField

class TagValueInputField(
    val newValue: MutableState<String>,
    val value: MutableState<String>,
    val btnEnabled: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // Typing back to the original turns the button off again, e.g. "a" → "ab" → "a".
        BasicTextField(
            modifier = Modifier.width(250.dp),
            value = newValue.value,
            onValueChange = {
                newValue.value = it
                btnEnabled.value = newValue.value != value.value
            }
        )
    }
}
