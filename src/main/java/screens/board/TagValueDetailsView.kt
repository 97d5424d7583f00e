/*
 * Shows a dialog for editing the details of one tag value: the value text, the values of the
 * fields configured on the tag, and stored fields that no configuration names. When the dialog
 * opens, the stored field values are split into configured rows and a list of fields without
 * config, all kept in Compose state owned by TagValueDetailsView. Child composables write edits
 * back into that shared state and set a modified flag. When the dialog closes, fillDetails merges
 * both lists into a copy of the details, which is created or updated through AppData before
 * onFinish receives the current value text.
 */
package screens.board

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import components.ClickBox
import components.DialogCard
import components.EditableText
import components.ErrorMessage
import components.ExpandedList
import components.FormButtons
import components.LeftLabeledItem
import components.LinkButton
import components.NoticeBox
import components.SelectionList
import components.TopLabeledItem

import data.TagConfig
import data.TagFieldValue
import data.TagValueDetails

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import theme.Primary20

import unnamed.AppData

@Composable
fun TagValueDetailsView(
    tagConfig: TagConfig,
    details: TagValueDetails,
    onFinish: (String) -> Unit,
) {
    // The value text lives here so that ValueField can edit it, the rename dialog can read it, and
    // onFinish can report it.
    val value = remember { mutableStateOf(details.value) }
    val modified = remember { mutableStateOf<Boolean>(false) }

    val fieldValues = remember { mutableStateOf<List<FieldAndValue>>(listOf<FieldAndValue>()) }
    val configlessValues = remember { mutableStateOf<List<TagFieldValue>>(listOf<TagFieldValue>()) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    // An empty string stands for no rename error; only a non-empty text is shown.
    val renameError = remember { mutableStateOf("") }

    // This runs again whenever tagConfig or details change, and rebuilds both lists from the
    // stored values.
    LaunchedEffect(tagConfig, details) {
        // Each configured field is paired with the first stored value of the same name, or with
        // null if none exists, so every configured field gets a row.
        fieldValues.value = tagConfig.fields.map { tagFieldConfig ->
            val tagFieldValue = details.fieldValues.firstOrNull { it.name == tagFieldConfig.name }
            FieldAndValue(tagFieldConfig, tagFieldValue)
        }

        // Stored values whose name matches no configured field are kept apart so that they are
        // still shown and saved.
        configlessValues.value = details.fieldValues.filter { fieldValue ->
            tagConfig.fields.none { it.name == fieldValue.name }
        }
    }

    fun saveDetails() {
        // An invalid value keeps the dialog open with its message, and nothing is written.
        if (errorMsg.value != null) return
        // When nothing was marked modified, nothing is written and the dialog just finishes.
        // Editing only the value text does not set modified.
        if (modified.value) {
            // The write runs in a coroutine, and onFinish is called only after create or update
            // returns.
            MainScope().launch {
                // Details with an empty id are created; any other id is updated.
                if (details.id == "") {
                    AppData.tagValueDetailsData.create(fillDetails(details, fieldValues, configlessValues))
                } else {
                    AppData.tagValueDetailsData.update(fillDetails(details, fieldValues, configlessValues))
                }
                onFinish(value.value)
            }
        } else {
            onFinish(value.value)
        }
    }


    // The title uses the original details.value, so it does not follow edits to the value text.
    DialogCard(
        label = "${details.value} Details",
        onClose = { saveDetails() },
    ) {
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            errorMsg.value?.also { ErrorMessage(it) }
            if (renameError.value.isNotEmpty()) ErrorMessage(renameError.value)

            LeftLabeledItem(label = "Value") {
                ValueField(tagConfig, value, errorMsg)
            }
            // Renames the value in all tasks of the team, not only in this one.
            LinkButton("Rename In All Tasks") {
                AppData.showDialog { TagValueChangeDialog(tagConfig, value, renameError) }
            }

            if (fieldValues.value.isNotEmpty()) {
                // Each row marks the dialog modified as soon as one of its field values changes.
                fieldValues.value.forEach { FieldValueRow(it) { modified.value = true } }
            }

            if (configlessValues.value.isNotEmpty()) {
                NoticeBox(Modifier.fillMaxWidth().padding(top = 20.dp)) {
                    ConfiglessValueList(details, tagConfig, configlessValues, modified)
                }
            }
        }
    }
}

@Composable
private fun ValueField(tagConfig: TagConfig, value: MutableState<String>, errorMsg: MutableState<String?>) {
    // Every keystroke stores the new text and recomputes the error, so errorMsg always reflects
    // the latest text.
    EditableText(
        initialValue = value.value,
        onChange = { newVal, _ ->
            value.value = newVal
            errorMsg.value = if (tagConfig.validateValue(newVal)) null else "Invalid Tag Value"
        }
    )
}

@Composable
private fun FieldValueRow(fv: FieldAndValue, onChange: () -> Unit) {
    // The local state only drives redraws. The edit is also written into fv itself, which is the
    // object held in the parent's fieldValues list and later read by fillDetails.
    val fieldValue = remember { mutableStateOf(fv.value) }

    fun saveValue(value: String) {
        fieldValue.value = TagFieldValue(fv.field.name, value)
        fv.value = fieldValue.value
        onChange()
    }

    @Composable
    fun FieldValueTextField() {
        // Multi-line fields take the full width. Single-line fields get 15 dp per character, so
        // numChars 10 gives 150 dp.
        val width = if (fv.field.numLines > 1) Modifier.fillMaxWidth() else Modifier.width((fv.field.numChars * 15).dp)
        EditableText(
            modifier = width,
            initialValue = fieldValue.value?.value,
            minLines = if (fv.field.numLines > 1) fv.field.numLines * 5 else 1,
            maxLines = fv.field.numLines,
            onChange = { value, _ -> saveValue(value) },
        )
    }

    // List fields are shown as a selection of valueOpts. When no value is stored, the first option
    // is shown as selected, so valueOpts must have at least one entry in that case.
    if (fv.field.isList()) {
        LeftLabeledItem(label = fv.field.name) {
            val valueOpts = fv.field.valueOpts
            SelectionList(
                valueOpts,
                selected = fieldValue.value?.value ?: valueOpts[0],
                getValue = { it },
                onChange = { saveValue(it) }
            )
        }
    } else if (fv.field.numLines == 1) {
        LeftLabeledItem(label = fv.field.name) {
            FieldValueTextField()
        }
    } else {
        TopLabeledItem(label = fv.field.name) {
            FieldValueTextField()
        }
    }
}

@Composable
private fun ConfiglessValueList(
    details: TagValueDetails,
    tagConfig: TagConfig,
    configlessValues: MutableState<List<TagFieldValue>>,
    modified: MutableState<Boolean>
) {
    // listEditVisible switches the list into its edit form. configlessValue holds the entry being
    // edited; a new, empty entry that is not in the list means an add.
    val listEditVisible = remember { mutableStateOf<Boolean>(false) }
    val configlessValue = remember { mutableStateOf<TagFieldValue?>(null) }

    @Composable
    fun ListLabel() = Text("Fields without config")

    @Composable
    fun AddButton() {
        ClickBox(
            text = "Add",
            color = Primary20,
            onClick = {
                configlessValue.value = TagFieldValue("", "")
                listEditVisible.value = true
            }
        )
    }

    @Composable
    fun EditValueForm() {
        if (listEditVisible.value) {
            // name and value are remembered only while the form is visible, so each time the form
            // opens they start again from configlessValue.
            val name = remember { mutableStateOf<String>(configlessValue.value?.name ?: "") }
            val value = remember { mutableStateOf<String>(configlessValue.value?.value ?: "") }
            val formError = remember { mutableStateOf<String?>(null) }

            // Combines two optional messages. With both present, the result is the name error, a
            // line break, then the value error.
            fun joinError(fieldError: String?, existingError: String?): String? {
                return when {
                    fieldError == null -> existingError
                    existingError == null -> fieldError
                    else -> "$fieldError\n$existingError"
                }
            }

            fun onSubmit() {
                // The name checks run in order: empty, clashing with a configured field, then
                // clashing with another field without config. The entry being edited is excluded
                // from that last check, so it can keep its own name.
                if (configlessValue.value == null) {
                    formError.value = "An error occurred, please try again later."
                } else {
                    // Validate name
                    val nameError = when {
                        name.value.isEmpty() -> "Name is required."
                        tagConfig.fields.any { it.name == name.value } ->
                            "Name already exists as a configured field."
                        configlessValues.value.any {
                            it.name == name.value && it != configlessValue.value} ->
                            "Name already exists."
                        else -> null
                    }

                    // Validate value
                    val valueError = when {
                        // The character check comes first. An empty value passes it, because all()
                        // is true for an empty string, and is then caught as "Value is required."
                        !tagConfig.validateTitle(value.value) ->
                            "Tag values can only contain spaces and '-' dashes."
                        value.value.isEmpty() -> "Value is required."
                        else -> null
                    }

                    val error = joinError(nameError, valueError)
                    formError.value = error

                    if (error == null) {
                        val editValue = configlessValue.value
                        if (editValue != null) {
                            // An entry already in the list is replaced wherever an equal entry
                            // appears. Otherwise the new entry is appended.
                            if (configlessValues.value.contains(editValue)) {
                                // Edit existing value
                                configlessValues.value = configlessValues.value.map {
                                    if (it == editValue) TagFieldValue(name.value, value.value)
                                    else it
                                }
                            } else {
                                // Add new value
                                configlessValues.value += setOf(TagFieldValue(name.value, value.value))
                            }

                            // The form closes and the dialog is marked modified only after a
                            // successful submit; a failed submit keeps the form open with its
                            // errors.
                            listEditVisible.value = false
                            modified.value = true
                        }
                    }
                }
            }

            formError.value?.also { ErrorMessage(it) }

            LeftLabeledItem("Name") {
                EditableText(
                    initialValue = name.value,
                    // A new entry opens its name ready for typing; an existing one is clicked to edit.
                    startWithEdit = !configlessValues.value.contains(configlessValue.value),
                    onChange = { it, _ -> name.value = it },
                )
            }

            LeftLabeledItem("Value") {
                EditableText(
                    initialValue = value.value,
                    minLines = 3,
                    maxLines = 3,
                    onChange = { it, _ -> value.value = it },
                )
            }

            FormButtons(
                onCancel = { listEditVisible.value = false },
                onSubmit = ::onSubmit,
            )
        }
    }

    // A list passed in by ExpandedList replaces the whole list of fields without config, closes
    // the form and marks the dialog modified.
    fun saveListEdits(newConfigValues: List<TagFieldValue>) {
        configlessValues.value = newConfigValues
        listEditVisible.value = false
        modified.value = true
    }

    // onUpdate always records the given entry as current. If no list can be taken from newValues,
    // the form opens for that entry; otherwise the list is saved directly.
    ExpandedList(
        label = { ListLabel() },
        addButton = { AddButton() },
        list = configlessValues.value,
        displayValue = { ConfiglessFieldValueRow(it) },
        onUpdate = { value, newValues ->
            configlessValue.value = value
            val newConfigValues = newValues as? List<TagFieldValue>
            if (newConfigValues == null) listEditVisible.value = true
            else saveListEdits(newConfigValues)
        },
        editForm = { EditValueForm() },
        isEdit = listEditVisible.value,
    )
}

@Composable
private fun ConfiglessFieldValueRow(value: TagFieldValue) {
    // Values longer than 40 characters are cut. A 50-character value shows its first 40 characters
    // followed by "...".
    val formattedValue = if (value.value.length > 40) value.value.substring(0, 40) + "..." else value.value
    Text(
        text = "${value.name}: ${formattedValue}",
        modifier = Modifier.padding(vertical = 5.dp),
    )
}

/**
 * Builds the details to save by replacing their field values with the current edits.
 */
private fun fillDetails(details: TagValueDetails, fieldValues: MutableState<List<FieldAndValue>>, configlessValues: MutableState<List<TagFieldValue>>): TagValueDetails {
    val saveValues = mutableListOf<TagFieldValue>()
    if (fieldValues.value.isNotEmpty()) {
        // Configured fields with no value or with empty text are dropped. For example, fields
        // A="x", B="" and C with no value save only A.
        saveValues += fieldValues.value.mapNotNull { it.value?.takeIf { fieldValue -> fieldValue.value.isNotEmpty() } }
    }
    // Fields without config are appended unchanged after the configured ones.
    saveValues += configlessValues.value
    return details.copy(fieldValues = saveValues)
}

// Tag values may hold only letters, digits, spaces and '-' dashes.
private fun TagConfig.validateTitle(value: String) = value.all { it.isLetterOrDigit() || it == ' ' || it == '-' }

/**
 * A tag value follows the same character rule as validateTitle.
 */
private fun TagConfig.validateValue(value: String) = validateTitle(value)
