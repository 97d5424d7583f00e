/*
 * Shows a text field for the name, using state owned by the caller. Every edit also sets the
 * modified flag.
 */
package screens.user

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester

import components.BasicTextField

internal class UserNameField(
    val nameFocusRequester: FocusRequester,
    val emailFocusRequester: FocusRequester,
    val nameDelegate: MutableState<String>,
    val modifiedDelegate: MutableState<Boolean>
) {
    private var name by nameDelegate
    private var modified by modifiedDelegate

    @Composable
    operator fun invoke() {
        // No modifier is passed, so the width falls back to BasicTextField's default, unlike the
        // 175 dp email and password fields.
        BasicTextField(
            value = name,
            focusThis = nameFocusRequester,
            focusAfter = emailFocusRequester,
            onValueChange = {
                name = it
                modified = true
            },
        )
    }
}
