package screens.team

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import components.BasicTextField

/**
 * Holds the shared name and modified flags, so every edit to the field also marks the team details
 * as modified.
 */
private class TeamDetailsNameField(
    private val name: MutableState<String>,
    private val modified: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        BasicTextField(
            value = teamDetailsName(name),
            onValueChange = remember {
                {
                    teamDetailsModified(modified, true)
                    teamDetailsName(name, it)
                }
            }
        )
    }
}
