/*
 * Shows each item as a clickable row marked Y or N, taking the mark from membership in
 * checkedItems and reporting clicks to the caller.
 */
package components

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun <T> CheckList(
    modifier: Modifier = Modifier,
    allItems: List<T>,
    checkedItems: List<T>,
    keyBuilder: (T) -> Any,
    onChecked: (Int, Boolean) -> Unit,
    content: @Composable (T, Boolean) -> Unit
) {
    LazyColumn(modifier.fillMaxSize().padding(10.dp).border(2.dp, Color.Black)) {
        // Keys from keyBuilder must be distinct across allItems, since LazyColumn rejects
        // duplicate keys.
        itemsIndexed(allItems, key = { _, item -> keyBuilder(item) }) { index, item ->
            val checked = item in checkedItems
            // Sends the row's index and its state before the click, so an unchecked third row
            // reports (2, false); the caller must update checkedItems itself.
            Row(Modifier.clickable { onChecked(index, checked) }) {
                Text(if (checked) "Y - " else "N - ")
                content(item, checked)
            }
        }
    }
}
