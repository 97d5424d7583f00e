/*
 * Shows a checkbox for isFavorite. Each toggle writes the new checked state and sets modified to
 * true for the surrounding filter editor.
 */
package screens.board

import androidx.compose.material3.Checkbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun TaskFilterFavoriteCheckbox(
    isFavorite: MutableState<Boolean>,
    modified: MutableState<Boolean>
) {
    Checkbox(
        checked = isFavorite.value,
        onCheckedChange = {
            isFavorite.value = it
            modified.value = true
        }
    )
}
