/*
 * Lays out a form section as a header row, with the label and an add icon button spaced 10dp
 * apart, followed by the caller's content stacked below it in one column.
 */
package components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ListSection(
  label: String,
  addBtnLabel: String,
  add: () -> Unit,
  content: @Composable () -> Unit,
) {
  Column {
    Row(
      Modifier.padding(top = 15.dp, bottom = 10.dp),
      horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
      FormSectionHeader(label)
      // The click lambda forwards each tap to add, so whatever the caller passes in runs on every
      // press of the button.
      ClearIconButton(
        Icons.Default.Add,
        addBtnLabel,
        onClick = { add() }
      )
    }
    // Content is emitted after the header row in the same Column, so it always renders beneath the
    // header.
    content()
  }
}
