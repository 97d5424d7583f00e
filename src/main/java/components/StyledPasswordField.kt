/*
 * Draws a labelled outlined text field that masks its characters and always uses the password
 * keyboard type. Optional focus requesters link it into a form: focusThis lets other code move
 * focus to this field, while focusBefore and focusAfter let FormHelper move focus to the
 * neighbouring fields.
 */
package components

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation

@Composable
fun StyledPasswordField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    focusThis: FocusRequester? = null,
    focusBefore: FocusRequester? = null,
    focusAfter: FocusRequester? = null,
    modifier: Modifier = Modifier,
) {
    var mod = modifier
    focusThis?.let {
        mod = mod.focusRequester(it)
    }
    // The key handler is attached only when at least one neighbour exists, and FormHelper's
    // Boolean result decides whether the event is consumed before the field receives it.
    if (focusBefore != null || focusAfter != null) {
        // Key events are passed to FormHelper to move focus between neighbouring fields
        mod = mod.onPreviewKeyEvent {
            FormHelper.handleFormFieldFocus(focusBefore, focusAfter, it)
        }
    }
    // copy keeps the caller's other options and replaces only keyboardType, so any keyboard type
    // passed in is overridden.
    val options = keyboardOptions.copy(
        keyboardType = KeyboardType.Password
    )
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = {
            Text(label)
        },
        visualTransformation = PasswordVisualTransformation(),
        modifier = mod,
        keyboardActions = keyboardActions,
        keyboardOptions = options
    )
}
