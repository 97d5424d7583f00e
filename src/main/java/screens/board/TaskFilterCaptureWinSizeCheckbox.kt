/*
 * Shows a checkbox bound to captureWinSize. Each toggle stores the new checked value and sets
 * modified to true, so the enclosing editor can tell a change was made.
 */
package screens.board

import androidx.compose.material3.Checkbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun TaskFilterCaptureWinSizeCheckbox(
    captureWinSize: MutableState<Boolean>,
    modified: MutableState<Boolean>
) {
    Checkbox(
        checked = captureWinSize.value,
        onCheckedChange = {
            captureWinSize.value = it
            modified.value = true
        }
    )
}
