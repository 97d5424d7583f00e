package screens.board

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import components.ButtonRow
import components.DialogCard
import components.LeftLabeledItem
import data.TagConfig
import unnamed.AppData

/**
 * Renames a tag in every task of the config's team. name takes the new name once the change ran;
 * errorMsg is owned by the caller because the dialog closes either way.
 */
@Composable
internal fun TagNameChangeDialog(config: TagConfig, name: MutableState<String>, errorMsg: MutableState<String>) {
    // The edit starts from the current name. name itself is replaced only once the change has run.
    val newName = remember { mutableStateOf(name.value) }
    val btnEnabled = remember { mutableStateOf(false) }
    // waiting is handed to ButtonRow, which shows a progress indicator instead of the buttons
    // while it is true.
    val waiting = remember { mutableStateOf(false) }
    // Closing the card only hides the dialog; name and errorMsg stay as they are.
    DialogCard(label = "Change Tag Name", onClose = { AppData.hideDialog() }) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            LeftLabeledItem("New Name") { TagNameFieldContent(newName, name, btnEnabled)() }
            // btnEnabled and waiting are shared by the field and the buttons, so both see the same
            // state.
            ButtonRow(waiting.value) { TagConfigButtons(config, btnEnabled, waiting, name, newName, errorMsg)() }
        }
    }
}

/**
 * Renames a tag value in every task of the config's team, the same way as TagNameChangeDialog.
 */
@Composable
internal fun TagValueChangeDialog(tagConfig: TagConfig, value: MutableState<String>, errorMsg: MutableState<String>) {
    // The edit starts from the current value. value itself is replaced only once the change has
    // run.
    val newValue = remember { mutableStateOf(value.value) }
    val btnEnabled = remember { mutableStateOf(false) }
    val waiting = remember { mutableStateOf(false) }
    // Closing the card only hides the dialog; value and errorMsg stay as they are.
    DialogCard(label = "Change Tag Value", onClose = { AppData.hideDialog() }) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            LeftLabeledItem("New Value") { TagValueInputField(newValue, value, btnEnabled)() }
            ButtonRow(waiting.value) { TagValueButtons(tagConfig, btnEnabled, waiting, value, newValue, errorMsg)() }
        }
    }
}
