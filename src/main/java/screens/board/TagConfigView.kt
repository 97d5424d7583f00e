/*
 * Edits a tag config in a dialog card: its name, whether values are reused, and an ordered list of
 * fields, all held in remembered Compose state seeded from the passed config. Nothing is stored
 * while editing. On close, if an edit set isModified, a main-scope coroutine builds the result
 * with fillConfig. It creates the config when its id is empty and updates it otherwise, then calls
 * onFinish with the current name. EditableTagFieldRow edits one field in its own local state and
 * hands back a new TagField, null for no change, or a removal request.
 */
package screens.board

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp

import components.BasicTextField
import components.ClearIconButton
import components.DialogCard
import components.EditableDetailList
import components.EditableList
import components.EditableText
import components.ErrorMessage
import components.FormSectionHeader
import components.LeftLabeledItem
import components.LinkButton
import components.SelectionList

import data.TagConfig
import data.TagField

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import unnamed.AppData

@Composable
fun TagConfigView(config: TagConfig, onFinish: (String) -> Unit) {
    // These states are seeded only on first composition. Because remember has no key here, a later
    // change to the config parameter does not reset them.
    val configName = remember { mutableStateOf(config.name) }
    val newTagsMultiuse = remember { mutableStateOf(config.valuesAreReused) }
    // toMutableStateList makes a separate snapshot list, so adding, moving and removing fields
    // here leave config.fields alone until fillConfig puts this list into the copy.
    val fields = remember { config.fields.toMutableStateList() }
    // Holds the index of the field to open in edit mode; null means none is opened.
    val editIndex = remember { mutableStateOf<Int?>(null) }
    // Closing saves only when this is true; every edit path in this dialog sets it.
    val isModified = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    // Rename dialog errors use an empty string, not null, for no error, so the check below tests
    // isNotEmpty.
    val renameError = remember { mutableStateOf("") }
    // The typed text is kept apart from configName, which takes only valid names. It is one state
    // while typing goes on; a rename through "Rename In All Tasks" sets both.
    val nameText = remember { mutableStateOf(config.name) }
    // Reads come from configName, but a write also updates nameText. Handing this to the rename
    // dialog means a name it sets appears in both the header and the text box.
    val renamedName = remember {
        object : MutableState<String> by configName {
            override var value: String
                get() = configName.value
                set(name) { configName.value = name; nameText.value = name }
        }
    }
    // The label shows configName, the last valid name, so it does not follow invalid text while it
    // is being typed.
    DialogCard(
        label = "${configName.value} Tag Config",
        onClose = {
            errorMsg.value = null
            if (isModified.value) {
                MainScope().launch {
                    val tcData = AppData.tagConfigData
                    // Any id other than the empty string goes to update.
                    if (config.id == "") {
                        tcData.create(fillConfig(config, configName, fields, newTagsMultiuse))
                    } else {
                        tcData.update(fillConfig(config, configName, fields, newTagsMultiuse))
                    }
                    // Both branches report configName, not nameText, so an invalid name still left
                    // in the text box is never saved or reported.
                    onFinish(configName.value)
                }
            } else {
                onFinish(configName.value)
            }
        }
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
            errorMsg.value?.let {
                ErrorMessage(it)
            }
            if (renameError.value.isNotEmpty()) ErrorMessage(renameError.value)
            LeftLabeledItem(label = "Tag Name") {
                // Keeping the config's own name counts as valid even though that name is in the
                // list. For example, a config named "Priority" edited to "Priorit" and back to
                // "Priority" passes, while another config's name is rejected.
                BasicTextField(
                    modifier = Modifier.width(200.dp),
                    value = nameText.value,
                    onValueChange = {
                        nameText.value = it
                        errorMsg.value = if (it.isEmpty()) {
                            "Name is required"
                        } else if (it != config.name
                            && AppData.tagConfigData.items.find { tc -> tc.name == it } != null
                        )
                            "Name already in use"
                        else {
                            // A valid name is taken over, marks the config for saving and also
                            // clears any error shown from an earlier invalid entry.
                            configName.value = it
                            isModified.value = true
                            null
                        }
                    }
                )
            }
            // Renames the tag in all tasks of the team, not only in this one.
            LinkButton("Rename In All Tasks") {
                // Passing renamedName instead of configName keeps the text box in step with any
                // name the dialog writes.
                AppData.showDialog { TagNameChangeDialog(config, renamedName, renameError) }
            }
            LeftLabeledItem(label = "Re-use Values") {
                TagConfigCheckbox(newTagsMultiuse, isModified)
            }
            Row (modifier = Modifier.padding(bottom = 10.dp)) {
                FormSectionHeader("Fields")
                // The new field has an empty name and lands at index fields.size - 1. For example,
                // 3 fields become 4, editIndex becomes 3, and that index goes to the list as
                // startingEditIndex.
                ClearIconButton(Icons.Default.Add, "Add Field") {
                    isModified.value = true
                    fields.add(TagField(""))
                    editIndex.value = fields.size - 1
                }
            }
            EditableDetailList(
                fields,
                keyBuilder = { i, f -> "${f.name}$i" },
                startingEditIndex = editIndex.value,
                onMove = { item, index ->
                    isModified.value = true
                    fields.remove(item)
                    fields.add(index, item)
                },
                viewComp = { _, field -> Text(field.name) }
            ) { index, el, onComplete ->
                // Saving replaces the field and "Remove Field" drops it; either way edit mode closes.
                TagConfigFieldRow(fields, isModified, editIndex, index, el, onComplete)
            }
        }
    }
}

/**
 * Edits one field in state seeded from field, so nothing reaches the caller until Finish Field is
 * pressed. The Type choice switches the form between an option list and the line and width
 * numbers. Finish does nothing while the name is empty, whereas Remove Field works at any time.
 */
@Composable
internal fun EditableTagFieldRow(field: TagField, onSave: (TagField?) -> Unit, onRemove: () -> Unit) {
    val fieldName = remember { mutableStateOf(field.name) }
    val numLines = remember { mutableStateOf(field.numLines.toString()) }
    val numChars = remember { mutableStateOf(field.numChars.toString()) }
    val valueOpts = remember { field.valueOpts.toMutableStateList() }
    // A field opens as the List type exactly when it already has options.
    val showValueOpts = remember { mutableStateOf(!valueOpts.isEmpty()) }
    val modified = remember { mutableStateOf(false) }
    // Each one-line box clears focus on finish, which ends the edit of that box.
    val focusManager = LocalFocusManager.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, MaterialTheme.colorScheme.onSurface)
            .padding(5.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        LeftLabeledItem(label = "Name") {
            BasicTextField(
                Modifier.width(200.dp),
                value = fieldName.value,
                maxLines = 1,
                onFinish = { focusManager.clearFocus() }
            ) {
                fieldName.value = it
                modified.value = true
            }
        }
        LeftLabeledItem(label = "Type") {
            SelectionList(
                listOf("Text", "List"),
                if (showValueOpts.value) "List" else "Text",
                { it }
            ) {
                // Choosing the type that is already shown changes nothing and does not mark the
                // field modified.
                if (showValueOpts.value && it == "Text") {
                    modified.value = true
                    showValueOpts.value = false
                } else if (!showValueOpts.value && it == "List") {
                    modified.value = true
                    showValueOpts.value = true
                }
            }
        }
        if (showValueOpts.value) {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Row (verticalAlignment = Alignment.CenterVertically) {
                    Text("Options", style = MaterialTheme.typography.labelMedium)
                    ClearIconButton(Icons.Default.Add, "Add Option") {
                        valueOpts.add("")
                    }
                }
                Column(modifier = Modifier.padding(start = 10.dp)) {
                    EditableList(
                        valueOpts,
                        keyBuilder = { i, o -> "$o$i" },
                        onMove = { item, index -> valueOpts.remove(item); valueOpts.add(index, item) }
                    ) { i, opt ->
                        EditableText(
                            initialValue = opt.ifEmpty { null },
                            onChange = { newOpt, _ ->
                                if (valueOpts[i] != newOpt) {
                                    // An emptied option is dropped from the list
                                    if (newOpt.isEmpty()) {
                                        // Removal shifts the later options down. For example,
                                        // emptying option 1 of ["a","b","c"] leaves ["a","c"].
                                        valueOpts.removeAt(i)
                                    } else {
                                        valueOpts[i] = newOpt
                                    }
                                    modified.value = true
                                }
                            }
                        )
                    }
                }
            }
        } else {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                LeftLabeledItem(label = "Lines") {
                    BasicTextField(
                        Modifier.width(50.dp),
                        value = numLines.value,
                        maxLines = 1,
                        onFinish = { focusManager.clearFocus() }
                    ) {
                        modified.value = true
                        numLines.value = it
                    }
                }
                // The test is an exact string match, so "01" or " 1" hides the width box even
                // though it parses as 1.
                if (numLines.value == "1") {
                    LeftLabeledItem(label = "Character Width") {
                        BasicTextField(
                            Modifier.width(50.dp),
                            value = numChars.value,
                            maxLines = 1,
                            onFinish = { focusManager.clearFocus() }
                        ) {
                            modified.value = true
                            numChars.value = it
                        }
                    }
                }
            }
        }
        Row(
            modifier = Modifier.padding(top = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            ClearIconButton(Icons.Default.Done, "Finish Field", modifier = Modifier.width(25.dp)) {
                if (!fieldName.value.isEmpty()) {
                    // An unchanged field is reported as null
                    if (modified.value) {
                        // The result is a fresh TagField. Only the properties for the chosen type
                        // are set on it, so options are not carried over when Text is chosen, and
                        // the line and width numbers are not set when List is chosen.
                        val newField = TagField(fieldName.value)
                        if (showValueOpts.value) {
                            // This assigns the state list itself, so the saved field refers to the
                            // same list object this row edits.
                            newField.valueOpts = valueOpts
                        } else {
                            // Text that is not a number, such as "" or "two", becomes 0 instead of
                            // failing.
                            newField.numLines = try {
                                Integer.parseInt(numLines.value)
                            } catch (e: NumberFormatException) {
                                0
                            }
                            // numChars is parsed even while its box is hidden because lines is not
                            // "1", so whatever text was last in it is saved.
                            newField.numChars = try {
                                Integer.parseInt(numChars.value)
                            } catch (e: NumberFormatException) {
                                0
                            }
                        }
                        onSave(newField)
                    } else {
                        // Reporting null lets the caller tell a finish with no edits apart from a
                        // changed field.
                        onSave(null)
                    }
                }
            }
            ClearIconButton(Icons.Default.Remove, "Remove Field", modifier = Modifier.width(25.dp)) {
                onRemove()
            }
        }
    }
}

/**
 * copy keeps every other property of config, including id. Only the name, the reuse flag and the
 * field list are replaced with the edited values.
 */
private fun fillConfig(config: TagConfig, configName: MutableState<String>, fields: MutableList<TagField>, newTagsMultiuse: MutableState<Boolean>) =
    config.copy(
        name = configName.value,
        valuesAreReused = newTagsMultiuse.value,
        fields = fields
    )
