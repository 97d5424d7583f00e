/*
 * Shows a checkbox tied to a change-password flag that the caller owns. Unlike the other controls,
 * it takes no modified flag and sets none.
 */
package screens.user

import androidx.compose.material3.Checkbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

internal class ChangePassCheckbox(
    val changePassDelegate: MutableState<Boolean>
) {
    /**
     * Writes go straight to the passed state, so any reader of that state recomposes.
     */
    private var changePass by changePassDelegate

    @Composable
    operator fun invoke() {
        Checkbox(
            checked = changePass,
            onCheckedChange = {
                changePass = it
            },
        )
    }
}
