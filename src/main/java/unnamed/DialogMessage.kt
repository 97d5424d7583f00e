package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import components.DialogCard

@Composable
internal fun DialogMessage(text: String) {
    // Fixed-size dialog; closing it any way clears the shown dialog.
    DialogCard(width = 500.dp, height = 100.dp, horizontalAlignment = Alignment.CenterHorizontally,
        closeDialog = { AppData.hideDialog() } ) {
        DialogMessageContent(text)
    }
}
