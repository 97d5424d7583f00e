/*
 * Renders a labelled list of items with an optional picker for adding more. The header's add
 * button appears only when onAddSelection is given and sets showSelector, which swaps the button
 * for an auto-complete field. Picking an item, adding new text or dismissing all hide the field
 * again. Each current item is shown in its own row.
 */
package components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/**
 * isRemovable defaults to true for every item, so all rows get a remove action unless the caller
 * supplies a predicate.
 */
@Composable
fun <T> FilteredEditableListSection(
    listLabel: String,
    curItems: List<T>,
    filterItems: ((String) -> Collection<T>)? = null,
    getItemLabel: (T) -> String,
    isRemovable: (T) -> Boolean = { true},
    onAddNew: ((String, Key) -> Unit)? = null,
    onAddSelection: ((T, Key) -> Unit)? = null,
    onRemove: (T) -> Unit
) {
    // True while the auto-complete field is shown in place of the add button; both are gated on
    // onAddSelection being non-null.
    var showSelector by remember { mutableStateOf(false) }

    // Remembered, so the effect below still holds the requester the field is attached to after a
    // recomposition.
    val fieldFocusRequester = remember { FocusRequester() }

    Column {
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            modifier  = Modifier.padding(top = 15.dp, bottom = 10.dp)
        ) {
            FormSectionHeader(listLabel)

            if(onAddSelection != null && !showSelector) {
                ClearIconButton(
                    image = Icons.Default.Add,
                    description = "Add",
                    onClick = { showSelector = true }
                )
            }
        }
        Column {
            if(onAddSelection != null && showSelector) {
                // Suggestions are filterItems' result minus anything curItems already contains,
                // compared by equals, so with curItems [a, b] and results [b, c] only c is
                // offered.
                AutoCompleteTextField(
                    modifier = Modifier.focusRequester(fieldFocusRequester),
                    getValue = { getItemLabel(it) },
                    filterItems = { input -> filterItems!!(input).filter { !curItems.contains(it)  } },
                    onDismiss = { showSelector = false },
                    onAdd = { item, key ->
                        onAddNew?.invoke(item, key)
                        showSelector = false
                    },
                    onSelect = { item: T, key: Key ->
                        onAddSelection(item, key)
                        showSelector = false
                    }
                )

                // request focus on the input field shortly after it appears
                LaunchedEffect(Unit){
                    // Keyed on Unit, the effect runs each time the field enters composition, so
                    // reopening the selector focuses it again.
                    delay(200)
                    fieldFocusRequester.requestFocus()
                }
            }

            Column(modifier = Modifier.fillMaxWidth()) {
                // Rows follow curItems order; items failing isRemovable get a null onRemove.
                curItems.forEach { item ->
                    RemovableRow(
                        item,
                        getItemLabel,
                        onRemove = if (isRemovable(item)) ({ onRemove(item) }) else null
                    )
                }
            }
        }
    }
}
