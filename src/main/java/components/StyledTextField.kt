/*
 * Wraps a Material 3 OutlinedTextField with a label, multi-line sizing and a themed focused text
 * color, optionally adding a focus requester and a key handler that passes focus moves to
 * FormHelper.handleFormFieldFocus.
 */
package components

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.input.KeyboardCapitalization

/**
 * A styled outlined text field
 */
@Composable
fun StyledTextField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    minLines: Int = 1,
    maxLines: Int = 1000,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default.copy(capitalization = KeyboardCapitalization.Sentences),
    focusThis: FocusRequester? = null,
    focusBefore: FocusRequester? = null,
    focusAfter: FocusRequester? = null,
    modifier: Modifier = Modifier
) {
    // Built on the caller's modifier, so modifiers passed in come before the focus modifiers added
    // below.
    var effectiveModifier = modifier
    // The field is registered with focusThis only when one is given, so other code can request
    // focus here.
    focusThis?.let {
        effectiveModifier = effectiveModifier.focusRequester(it)
    }
    // The handler is added only when a neighbour exists; remember, keyed on both requesters,
    // rebuilds it only when either changes.
    if (focusBefore != null || focusAfter != null) {
        // Key handler moving focus to the previous or next field
        val keyHandler = remember(focusBefore, focusAfter) {
            { event: KeyEvent ->
                FormHelper.handleFormFieldFocus(
                    before = focusBefore,
                    after = focusAfter,
                    keyEvent = event
                )
            }
        }
        // The handler sees keys before the text field does, and its Boolean result decides whether
        // the event is consumed.
        effectiveModifier = effectiveModifier.onPreviewKeyEvent(keyHandler)
    }

    // singleLine is always false, so the height is set only by minLines and maxLines, which
    // default to 1 and 1000.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = false,
        minLines = minLines,
        maxLines = maxLines,
        modifier = effectiveModifier,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = MaterialTheme.colorScheme.onBackground
        )
    )
}
