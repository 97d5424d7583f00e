/*
 * Edits the nullable start date through DateField; each change sets modified before storing the
 * new value.
 */
package screens.board

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import components.DateField

@Composable
fun TaskDetailsStartDate(startDate: MutableState<Long?>, modified: MutableState<Boolean>) {
    DateField(startDate.value) {
        modified.value = true
        startDate.value = it
    }
}
