/*
 * Shows a 175 dp text field for an email address that the caller owns. Each edit is written into
 * that state and also sets the modified flag. It passes the name requester to BasicTextField as
 * focusBefore and the password requester as focusAfter. This places the field between those two in
 * the focus links.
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

import components.BasicTextField

internal class UserEmailField(
    val emailFocusRequester: FocusRequester,
    val nameFocusRequester: FocusRequester,
    val passFocusRequester: FocusRequester,
    val emailDelegate: MutableState<String>,
    val modifiedDelegate: MutableState<Boolean>
) {
    private var email by emailDelegate
    private var modified by modifiedDelegate

    @Composable
    operator fun invoke() {
        BasicTextField(
            modifier = Modifier.width(175.dp),
            value = email,
            focusThis = emailFocusRequester,
            focusBefore = nameFocusRequester,
            focusAfter = passFocusRequester,
            onValueChange = {
                email = it
                modified = true
            },
        )
    }
}
