/*
 * Renders the Cancel and Change buttons of a tag-rename dialog as a composable function object.
 * Cancel only hides the dialog. Change renames the tag in a coroutine on Dispatchers.Default and
 * reports progress and outcome through the caller's MutableState holders.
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

internal class TagConfigButtons(
    private val config: TagConfig,
    private val btnEnabled: MutableState<Boolean>,
    private val waiting: MutableState<Boolean>,
    private val name: MutableState<String>,
    private val newName: MutableState<String>,
    private val errorMsg: MutableState<String>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        ActionButton("Cancel", onClick = { AppData.hideDialog() })
        // Clickable only while btnEnabled holds true.
        ActionButton(
            label = "Change",
            enabled = btnEnabled.value,
            onClick = {
                waiting.value = true
                CoroutineScope(Dispatchers.Default).launch {
                    // waiting stays true from the click until the finally block, so it spans the
                    // whole rename call.
                    try {
                        // The old and new names are read from name and newName when the coroutine
                        // runs, not when the button is clicked.
                        TagManager.changeTagName(
                            name.value, newName.value, config.team
                        )
                        // This runs only if changeTagName returned without throwing, so name keeps
                        // the old value on failure.
                        name.value = newName.value
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Any Exception ends up here, and the message is set just before the
                        // finally block hides the dialog.
                        errorMsg.value = "There's been a problem changing the tag name."
                    } finally {
                        // The dialog closes whether or not the change succeeded; the name is taken
                        // over only on success, above.
                        waiting.value = false
                        AppData.hideDialog()
                    }
                }
            }
        )
    }
}
