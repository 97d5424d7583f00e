/*
 * Shows a full-width description editor of up to four lines that writes into the caller's
 * description state and sets the shared modified flag on each edit.
 */
package screens.board

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import components.BasicTextField

class DescriptionField(
    private val description: MutableState<String>,
    private val modified: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() = BasicTextField(
        modifier = Modifier.fillMaxWidth(),
        value = description.value,
        onValueChange = {
            modified.value = true
            description.value = it.take(1000)
        },
        maxLines = 4
    )
}
