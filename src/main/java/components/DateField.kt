/*
 * Shows an optional date as clickable text with a clear icon, and edits it through a Material date
 * picker dialog. The value comes in from the caller, and changes go back only through onChange.
 * The dialog's visibility is the only local state.
 */
package components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/**
 * A date as UTC-midnight epoch millis, the form the date picker returns. Clicking the date opens
 * the picker; the clear icon sets it to null.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DateField(value: Long?, onChange: (Long?) -> Unit) {
    // Kept only while composed. The dialog is composed only while this is true.
    var showPicker by remember { mutableStateOf(false) }

    Row(
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = if (value != null) AppFormatter.formatDateUTC(value) else "None",
            modifier = Modifier
                .semantics { role = Role.Button }
                .clip(MaterialTheme.shapes.small)
                .clickable { showPicker = true }
                .padding(horizontal = 5.dp, vertical = 5.dp)
        )
        // Shown only when there is a date, so a null value offers nothing to clear.
        if (value != null) {
            ClearIconButton(Icons.Default.Clear, "Clear Date", onClick = { onChange(null) })
        }
    }

    if (showPicker) {
        // Remembered inside the if, so it is dropped when the dialog closes. Each opening
        // therefore starts from the current value instead of an earlier, unconfirmed pick.
        val state = rememberDatePickerState(initialSelectedDateMillis = value)
        DatePickerDialog(
            onDismissRequest = { showPicker = false },
            confirmButton = {
                ActionButton("OK") {
                    showPicker = false
                    // selectedDateMillis may be null when no day is picked, and then OK clears the
                    // date. Cancel and dismissal leave the date unchanged.
                    onChange(state.selectedDateMillis)
                }
            },
            dismissButton = {
                ActionButton("Cancel") { showPicker = false }
            }
        ) {
            DatePicker(state)
        }
    }
}
