/*
 * Renders the entries of a dropdown menu as one clickable text row per item, leaving out the
 * currently selected item. Clicking a row closes the menu by writing false to the shared expanded
 * state, then passes the item to onChange.
 */
package components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class SelectionListDropdownItems<T>(
    private val selected: T?,
    private val items: List<T>,
    private val expanded: MutableState<Boolean>,
    private val getValue: (T) -> String,
    private val onChange: (T) -> Unit
) {

    @Composable
    fun invoke(scope: ColumnScope) {
        // Items are compared with equals, so every item equal to the selection is hidden,
        // including duplicates; when selected is null every item is shown.
        val filteredItems = if (selected != null)
            items.filter { it != selected }
        else
            items

        filteredItems.forEach { item ->
            val text = getValue(item)
            Text(
                text,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(
                        onClick = {
                            expanded.value = false
                            onChange(item)
                        }
                    )
                    .padding(horizontal = 7.dp, vertical = 3.dp)
            )
        }
    }
}
