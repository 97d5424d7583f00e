/*
 * Shows a fixed-size dialog card with a centered prompt, an optional smaller note and
 * caller-supplied buttons below. Closing the card calls AppData.hideDialog, so dismissal goes
 * through shared app state rather than a callback passed in.
 */
package components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import unnamed.AppData

@Composable
fun ConfirmDialog(prompt: String, note: String?, buttons: @Composable (() -> Unit)) {
    // Width and top margin are fixed here; callers cannot change them.
    DialogCard(
        width = 400.dp,
        marginTop = 100.dp,
        onClose = { AppData.hideDialog() }
    ) {
        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text = prompt,
                modifier = Modifier.padding(bottom = 15.dp))
            // With a null note, the prompt's 15.dp bottom padding plus the 12.dp spacing sits
            // directly above the buttons.
            if (note != null) {
                Text(
                    text = note,
                    modifier = Modifier.padding(bottom = 20.dp),
                    style = MaterialTheme.typography.bodySmall)
            }
            // The buttons get no dismiss callback from here, so any closing must happen in their
            // own code.
            buttons()
        }
    }
}
