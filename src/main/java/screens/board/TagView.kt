/*
 * Renders one name/value tag as a row that switches between an editing mode, with two autocomplete
 * fields and action buttons, and a read-only mode that shows "name:value". TagView keeps the name,
 * value, editing flag and tag config in remembered state. The private helpers take those state
 * holders and the caller's callbacks, so field and button events can change them. Choosing a name
 * loads that name's config for the team and moves focus to the value field. Committing a value
 * with any key except Tab goes through save, which either removes the tag or passes a trimmed new
 * Tag to onSave, and the two dialogs close themselves through AppData.hideDialog.
 */
package screens.board

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.unit.dp

import components.AutoCompleteTextField
import components.ClearIconButton

import data.Tag
import data.TagConfig

import kotlinx.coroutines.delay

import unnamed.AppData

@Composable
fun TagView(
    modifier: Modifier = Modifier,
    tag: Tag,
    team: String,
    onSave: (Tag, clearDialog:Boolean) -> Unit,
    onRemove: () -> Unit,
) {
    // These states are seeded from the tag only on first composition, because remember has no key,
    // so a later change to the tag parameter does not reset what the row shows.
    val nameState = remember { mutableStateOf(tag.name) }
    val valueState = remember { mutableStateOf(tag.value) }
    // A tag with an empty name starts in editing mode, so a freshly added blank tag opens ready
    // for typing.
    val editingState = remember { mutableStateOf(tag.name.isEmpty()) }
    // Remembered, so the fields, the effect and the callbacks keep the same pair across
    // recompositions.
    val nameFocusRequester = remember { FocusRequester() }
    val valueFocusRequester = remember { FocusRequester() }
    // Holds the config for the starting name and team. onNameChange and the config dialog replace
    // it when the name changes, and it decides both the value suggestions and whether the info
    // button appears.
    val configState = remember { mutableStateOf(
        AppData.tagConfigData
            .getByNameOrNew(nameState.value, team),
    ) }
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (editingState.value) {
            // Rebuild the text fields whenever the tag data changes
            key(AppData.taskData.tagProvider.dataVersion) {
                // Empty input lists every known tag name, and any other input lists only the
                // matches. Adding and selecting a name both go through onNameChange, so either one
                // loads the config and moves focus on to the value field.
                AutoCompleteTextField(
                    modifier = Modifier
                        .weight(1f)
                        .focusRequester(nameFocusRequester),
                    label = "Name",
                    selected = nameState.value,
                    getValue = { it },
                    filterItems = { typed ->
                        if (typed.isNotEmpty())
                            AppData.taskData.tagProvider.findTagNamesBy(typed)
                        else
                            AppData.taskData.tagProvider.allTagNames
                    },
                    onChange = { nameState.value = it },
                    onAdd = { name, _ ->
                        onNameChange(onRemove, team, valueFocusRequester, nameState, configState, name)
                    },
                    onSelect = { name, _ ->
                        onNameChange(onRemove, team, valueFocusRequester, nameState, configState, name)
                    },
                )
                Text(":", modifier = Modifier.padding(horizontal = 4.dp))
                // Suggestions appear only when the current config reuses values; otherwise the
                // list is empty and the field takes free text. Both callbacks pass the key that
                // committed the entry, which onValueChange uses to choose between moving focus and
                // saving.
                AutoCompleteTextField(
                    modifier = Modifier
                        .weight(1f)
                        .focusRequester(valueFocusRequester),
                    label = "Value",
                    selected = valueState.value,
                    getValue = { it },
                    filterItems = { typed ->
                        if (configState.value.valuesAreReused)
                            if (typed.isNotEmpty())
                                AppData.taskData.tagProvider
                                    .findTagValuesBy(nameState.value, typed)
                            else
                                AppData.taskData.tagProvider
                                    .getValuesForName(nameState.value)
                        else
                            listOf()
                    },
                    onChange = { valueState.value = it },
                    onAdd = { value, key ->
                        onValueChange(
                            nameFocusRequester,
                            valueState,
                            onRemove,
                            onSave,
                            nameState,
                            editingState,
                            value,
                            key,
                        )
                    },
                    onSelect = { value, key ->
                        onValueChange(
                            nameFocusRequester,
                            valueState,
                            onRemove,
                            onSave,
                            nameState,
                            editingState,
                            value,
                            key,
                        )
                    }
                )
            }
            Row(
                modifier = Modifier.padding(start = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Saves with btnClicked set to true, which reaches the caller as onSave's
                // clearDialog argument. Saving from the value field passes false instead.
                ClearIconButton(
                    modifier = Modifier.width(25.dp),
                    image = Icons.Default.Done,
                    description = "Finish Tag",
                    onClick = { save(onRemove, onSave, nameState, editingState, valueState, true) },
                )
                ClearIconButton(
                    modifier = Modifier.width(25.dp),
                    image = Icons.Default.Remove,
                    description = "Remove Tag",
                    onClick = { onRemove() },
                )
                // Opens the config dialog for the tag's current config. If the dialog returns a
                // new name, this row leaves editing mode.
                ClearIconButton(
                    modifier = Modifier.width(25.dp),
                    image = Icons.Default.Settings,
                    description = "Tag Config",
                    onClick = {
                        showConfigDetails(tag, team, configState, nameState, editingState)
                    },
                )
            }

            // Focus goes to the name field only while the name is still empty, which is the state
            // a new tag starts in.
            if (nameState.value.isEmpty()) {
                // Keyed on Unit, the effect runs once each time this block enters composition with
                // an empty name, not on every recomposition, and it waits 200 ms before requesting
                // focus.
                LaunchedEffect(Unit) {
                    delay(200)
                    nameFocusRequester.requestFocus()
                }
            }
        }
        else {
            // Copied into a local so the null check below smart-casts it; Kotlin cannot smart-cast
            // a MutableState property.
            val value = valueState.value
            if (value != null) {
                Text(
                    "${nameState.value}:",
                    modifier = Modifier.padding(end = 4.dp).clickable {
                        onClick(editingState)
                    }
                )
                Text(
                    text = value,
                    modifier = Modifier.clickable { onClick(editingState) }
                )
                val config = configState.value
                // The info button is shown only when the config defines fields, since the details
                // dialog edits values for those fields.
                if(config.fields.isNotEmpty()) {
                    ClearIconButton(
                        modifier = Modifier
                            .width(30.dp)
                            .padding(horizontal = 3.dp),
                        image = Icons.Outlined.Info,
                        description = "Value Details",
                        onClick = {
                            showValueDetails(
                                tag,
                                team,
                                configState,
                                valueState,
                                editingState
                            )
                        },
                    )
                }
            }
            else {
                // A tag without a value shows only its name, with no colon and no info button.
                Text(
                    nameState.value,
                    modifier = Modifier.clickable { onClick(editingState) }
                )
            }
        }
    }
}

/**
 * Any click on the read-only text switches the row back into editing mode.
 */
private fun onClick(editingState: MutableState<Boolean>) {
    editingState.value = true
}

private fun save(
    onRemove: () -> Unit,
    onSave: (Tag, clearDialog: Boolean) -> Unit,
    nameState: MutableState<String>,
    editingState: MutableState<Boolean>,
    valueState: MutableState<String?>,
    btnClicked: Boolean,
) {
    // An empty name removes the tag instead of saving it, so an unfinished new tag does not stay
    // in the list.
    if (nameState.value.isEmpty()) {
        onRemove()
    }
    else {
        editingState.value = false
        // Builds a fresh Tag from the state instead of changing the tag that was passed in, so the
        // caller gets the edited copy through onSave.
        val newTag = Tag()
        newTag.name = nameState.value.trim()
        newTag.value = valueState.value?.trim()
        // A value that is blank after trimming is stored as null. For example, "  " becomes "" and
        // then null, and the read-only row then shows the name alone.
        if(newTag.value?.isEmpty() ?: false) newTag.value = null
        onSave(newTag, btnClicked)
    }
}

private fun onNameChange(
    onRemove: () -> Unit,
    team: String,
    valueFocusRequester: FocusRequester,
    nameState: MutableState<String>,
    configState: MutableState<TagConfig>,
    name: String
) {
    // The name is stored before the check, so the field shows the chosen text even when the tag is
    // about to be removed.
    nameState.value = name
    if (name.isEmpty()) {
        onRemove()
    } else {
        // The config is reloaded for the new name, so the value field's suggestions and the info
        // button follow the name the user chose.
        configState.value = AppData.tagConfigData
            .getByNameOrNew(nameState.value, team)
        valueFocusRequester.requestFocus()
    }
}

private fun onValueChange(
    nameFocusRequester: FocusRequester,
    valueState: MutableState<String?>,
    onRemove: () -> Unit,
    onSave: (Tag, clearDialog: Boolean) -> Unit,
    nameState: MutableState<String>,
    editingState: MutableState<Boolean>,
    value: String,
    key: Key
) {
    valueState.value = value
    // Tab moves focus back to the name field without saving. Any other committing key saves
    // through save with btnClicked set to false.
    if (key == Key.Tab) {
        nameFocusRequester.requestFocus()
    }
    else {
        save(onRemove, onSave, nameState, editingState, valueState, false)
    }
}

private fun showConfigDetails(
    tag: Tag,
    team: String,
    configState:MutableState<TagConfig>,
    nameState:MutableState<String>,
    editingState: MutableState<Boolean>,
) {
    // The dialog edits the config held in configState. On finish, the config is looked up again by
    // the current name, so a renamed tag picks up the config for its new name.
    AppData.showDialog {
        TagConfigView(
            config = configState.value,
            onFinish = {
                if (it != nameState.value) {
                    // A changed name ends editing, then updates both the row's state and the
                    // passed tag object directly, without calling onSave.
                    editingState.value = false
                    nameState.value = it
                    tag.name = it
                }
                configState.value = AppData.tagConfigData
                    .getByNameOrNew(nameState.value, team)
                AppData.hideDialog()
            }
        )
    }
}

private fun showValueDetails(
    tag: Tag,
    team: String,
    configState:MutableState<TagConfig>,
    valueState:MutableState<String?>,
    editingState: MutableState<Boolean>,
) {
    // Details are looked up by the tag object's value and the team. The info button that opens
    // this dialog appears only when the row's value is not null.
    AppData.showDialog {
        val config = configState.value
        val details = AppData.tagValueDetailsData
            .getByValueOrNew(tag.value!!, team)
        TagValueDetailsView(
            tagConfig = config,
            details = details,
            onFinish = { tagValue ->
                if (tagValue != valueState.value) {
                    // A changed value ends editing, then updates both the row's state and the tag
                    // object. An unchanged value just closes the dialog.
                    editingState.value = false
                    valueState.value = tagValue
                    tag.value = tagValue
                }
                AppData.hideDialog()
            }
        )
    }
}
