package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import components.DialogCard

@Composable
internal fun DialogMessage(text: String) {
    // Fixed-width dialog; closing it any way clears the shown dialog.
    DialogCard(width = 500.dp, alignment = Alignment.CenterHorizontally,
        onClose = { AppData.hideDialog() } ) {
        DialogMessageContent(text)
    }
}
