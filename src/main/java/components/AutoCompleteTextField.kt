/*
 * Provides a generic text field that filters suggestions as the user types and lists them in a
 * dropdown under the field. Each edit reruns filterItems, resets the highlight to the first match
 * and opens the menu only when something matched. While the menu is open, Tab and Shift or Meta
 * with Tab cycle the highlight, and Escape closes it. Done either commits the highlighted item
 * through onSelect or hands the raw text to onAdd. Clicking a menu item commits it with
 * Key.Unknown as the triggering key.
 */
package components

import androidx.compose.foundation.background
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.Key.Companion.Enter
import androidx.compose.ui.input.key.Key.Companion.Escape
import androidx.compose.ui.input.key.Key.Companion.Tab
import androidx.compose.ui.input.key.Key.Companion.Unknown
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.window.PopupProperties

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun <T> AutoCompleteTextField(
    modifier: Modifier = Modifier,
    label: String? = null,
    selected: T? = null,
    getValue: (T) -> String,
    filterItems: (String) -> Collection<T>,
    onDismiss: (() -> Unit)? = null,
    onChange: ((String) -> Unit)? = null,
    onAdd: ((String, Key) -> Unit)? = null,
    onSelect: (T, Key) -> Unit,
) {
    var expanded by remember { mutableStateOf(false) }
    // Seeded once from selected; remember has no key, so later changes to selected do not update
    // the shown text.
    var text by remember { mutableStateOf(selected?.run(getValue) ?: "") }
    // Index into filteredItems, set back to 0 on every edit so it stays in range when the list
    // shrinks.
    var selectedSuggestion by remember { mutableStateOf(0) }
    var filteredItems by remember { mutableStateOf(listOf<T>()) }

    // Shows the item's getValue text in the field, closes the menu and reports the item with the
    // key that triggered the commit.
    fun changeValue(item: T, key: Key) {
        text = getValue(item)
        expanded = false
        onSelect(item, key)
    }

    // Picks the highlighted suggestion if the menu is open, otherwise offers the typed text as a new entry
    fun finish(key: Key) {
        // Both checks matter: Escape can close the menu while filteredItems still holds matches,
        // and then the typed text is offered through onAdd instead.
        if (filteredItems.isNotEmpty() && expanded) {
            changeValue(filteredItems[selectedSuggestion], key)
        } else {
            onAdd?.invoke(text, key)
        }
    }

    // onExpandedChange does nothing, so the box never toggles the menu itself; only the handlers
    // in this function change expanded.
    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = {},
    ) {
        CompactStyledTextField(
            value = text,
            onValueChange = {
                text = it
                filteredItems = filterItems(text).toList()
                selectedSuggestion = 0
                expanded = filteredItems.isNotEmpty()
                onChange?.invoke(text)
            },
            modifier = modifier
                .menuAnchor()
                .onPreviewKeyEvent { event ->
                    when {
                        // Returning true consumes the event, so Escape only closes the menu and
                        // goes no further.
                        event.isKeyDown(Escape) && expanded -> {
                            expanded = false
                            true
                        }
                        event.isKeyDown(Tab) && expanded -> {
                            selectedSuggestion = when {
                                event.isMetaPressed || event.isShiftPressed -> {
                                    // mod keeps the index non-negative: with 3 items at index 0,
                                    // -1 mod 3 gives 2, wrapping to the last item.
                                    selectedSuggestion.minus(1).mod(filteredItems.size)
                                }
                                else -> {
                                    // With 3 items at index 2, 3 mod 3 gives 0, wrapping back to
                                    // the first item.
                                    selectedSuggestion.plus(1).mod(filteredItems.size)
                                }
                            }
                            true
                        }
                        event.isKeyDown(Tab) -> {
                            // The menu is closed in this branch, so finish always takes the onAdd
                            // path here, with Escape as the key; returning false lets Tab carry on
                            // to its normal handling.
                            finish(Escape)
                            false
                        }
                        else -> false
                    }
                },
            keyboardOptions = KeyboardOptions.Default.copy(
                capitalization = KeyboardCapitalization.Sentences,
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(
                onDone = { finish(Enter) }
            ),
            label = label?.run {
                { Text(label) }
            },
            maxLines = 1,
        )
        // The menu is composed only when there are matches, so an empty result shows nothing even
        // if expanded is true.
        if (filteredItems.isNotEmpty()) {
            DropdownMenu(
                expanded = expanded,
                onDismissRequest = {
                    expanded = false
                    onDismiss?.invoke()
                },
                modifier = Modifier
                    .background(MaterialTheme.colorScheme.background)
                    .exposedDropdownSize(true),
                properties = PopupProperties(
                    focusable = false
                )
            ) {
                filteredItems.forEachIndexed { index, item ->
                    DropdownMenuItem(
                        text = { Text(getValue(item)) },
                        onClick = { changeValue(item, Unknown) },
                        modifier = Modifier
                            .run {
                                // Only the item at selectedSuggestion gets the tertiaryContainer
                                // background; every other item keeps the modifier unchanged.
                                if (index == selectedSuggestion)
                                    this.background(MaterialTheme.colorScheme.tertiaryContainer)
                                else
                                    this
                            }
                    )
                }
            }
        }
    }
}
