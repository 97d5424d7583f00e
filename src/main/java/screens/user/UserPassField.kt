/*
 * Shows a 175 dp password field bound to state owned by the caller. Every edit sets the modified
 * flag, which this class never clears.
 */
package screens.user

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

import components.BasicPasswordField

internal class UserPassField(
    val passFocusRequester: FocusRequester,
    val emailFocusRequester: FocusRequester,
    val passDelegate: MutableState<String>,
    val modifiedDelegate: MutableState<Boolean>
) {
    /**
     * Reads and writes of pass go straight through to passDelegate, so the holder of that state
     * sees each edit.
     */
    private var pass by passDelegate
    private var modified by modifiedDelegate

    @Composable
    operator fun invoke() {
        // Only focusBefore is given, linking back to the email field, with no focusAfter.
        BasicPasswordField(
            modifier = Modifier.width(175.dp),
            value = pass,
            focusThis = passFocusRequester,
            focusBefore = emailFocusRequester,
            onValueChange = {
                pass = it
                modified = true
            },
        )
    }
}
