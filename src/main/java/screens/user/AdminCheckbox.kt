/*
 * Shows a Material 3 checkbox tied to an admin flag that the caller owns. Each toggle writes the
 * new value through that state and also raises the shared modified flag.
 */
package screens.user

import androidx.compose.material3.Checkbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

internal class AdminCheckbox(
    val isAdminDelegate: MutableState<Boolean>,
    val modifiedDelegate: MutableState<Boolean>
) {
    private var isAdmin by isAdminDelegate
    private var modified by modifiedDelegate

    @Composable
    operator fun invoke() {
        Checkbox(
            checked = isAdmin,
            onCheckedChange = {
                isAdmin = it
                modified = true
            },
        )
    }
}
