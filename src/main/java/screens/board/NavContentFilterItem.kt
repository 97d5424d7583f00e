/*
 * Renders one favourite as a navigation link in the given colour, forwarding clicks only for task
 * filters.
 */
package screens.board

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import components.NavLink
import data.IdNamed
import data.TaskFilter

private class NavContentFilterItem(
    private val color: Color,
    private val onFilterSelect: (TaskFilter) -> Unit,
) {

    @Composable
    operator fun invoke(i: Int, fav: IdNamed) {
        val name = fav.name
        // Keyed on the favourite and callback so the click lambda is rebuilt only when either
        // changes.
        val onClick = remember(fav, onFilterSelect) {
            {
                // Only filters can be selected; other favourites do nothing
                if (fav is TaskFilter) {
                    onFilterSelect(fav)
                }
            }
        }
        NavLink(name, color = color, onClick = onClick)
    }
}
