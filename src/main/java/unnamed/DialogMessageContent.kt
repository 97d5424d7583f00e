/*
 * Body of a message dialog: the text, padded below, then an OK button that calls
 * AppData.hideDialog, as closing the card does.
 */
package unnamed

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import components.ActionButton

@Composable
internal fun DialogMessageContent(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(bottom = 15.dp)
    )
    ActionButton("OK") { AppData.hideDialog() }
}
