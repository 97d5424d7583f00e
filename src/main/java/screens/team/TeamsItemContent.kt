/*
 * Draws one team row in a lazy list as clickable text showing the team's name; taps go to a
 * TeamTapAction that shares the showingDetails flag.
 */
package screens.team

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import data.Team

class TeamsItemContent(
    private val items: List<Team>,
    private val showingDetails: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Keyed on the flag and the team, so recomposition reuses the same action until either of
        // them changes.
        val action = remember(showingDetails, item) {
            TeamTapAction(item, showingDetails)
        }
        Text(
            modifier = scope.run {
                Modifier.clickable(onClick = action)
            },
            text = item.name,
        )
    }
}
