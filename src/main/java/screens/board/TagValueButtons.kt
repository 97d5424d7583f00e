/*
 * Shows the Cancel and Change buttons of a tag-value dialog and runs the rename when Change is
 * pressed. The state holders are shared with the dialog's input field, which writes newValue and
 * btnEnabled, while this code reads them and writes waiting, value and errorMsg.
 */
package screens.board

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import components.ActionButton
import data.TagConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.AppData
import unnamed.TagManager

class TagValueButtons(
    val tagConfig: TagConfig,
    val btnEnabled: MutableState<Boolean>,
    val waiting: MutableState<Boolean>,
    val value: MutableState<String>,
    val newValue: MutableState<String>,
    val errorMsg: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        ActionButton(
            label = "Cancel",
        ) {
            AppData.hideDialog()
        }
        ActionButton(
            label = "Change",
            enabled = btnEnabled.value,
        ) {
            // Set before launching so the busy state shows at once; the finally block always
            // clears it.
            waiting.value = true
            // Runs the change on a background dispatcher in a new scope, so the click handler
            // returns at once.
            CoroutineScope(Dispatchers.Default).launch {
                try {
                    TagManager.changeTagValue(
                        oldValue = value.value,
                        newValue = newValue.value,
                        team = tagConfig.team
                    )
                    // Later edits are compared against this value, taken over only on success.
                    value.value = newValue.value
                } catch (e: Exception) {
                    e.printStackTrace()
                    // The message is set, but the finally block still closes the dialog.
                    errorMsg.value = "There's been a problem changing the tag value."
                } finally {
                    waiting.value = false
                    // Closes the dialog after both success and failure.
                    AppData.hideDialog()
                }
            }
        }
    }
}
