/*
 * Edits the optional end date through DateField, storing each picked value and marking the task
 * modified.
 */
package screens.board

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import components.DateField

@Composable
fun TaskDetailsEndDate(endDate: MutableState<Long?>, modified: MutableState<Boolean>) {
    DateField(endDate.value) {
        modified.value = true
        endDate.value = it
    }
}
