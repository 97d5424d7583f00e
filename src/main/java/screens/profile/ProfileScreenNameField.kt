/*
 * Shows a 175 dp wide text field bound to shared name state, and any edit also raises the shared
 * modified flag.
 */
package screens.profile

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import components.BasicTextField

class ProfileScreenNameField(
    private val name: MutableState<String>,
    private val modified: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // The modified flag is never reset here, so one keystroke leaves it true, even one that
        // restores the original text.
        BasicTextField(
            modifier = Modifier.width(175.dp),
            label = "Name",
            value = name.value,
            onValueChange = {
                modified.value = true
                name.value = it
            },
        )
    }
}
