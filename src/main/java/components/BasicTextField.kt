/*
 * Wraps CompactStyledTextField with shared form behaviour: it builds a modifier from optional
 * focus requesters, shows the label as a faded placeholder, and sets sentence capitalization with
 * a Done action that calls onFinish. When a neighbouring field is given, key events go to
 * FormHelper.handleFormFieldFocus before the field itself sees them.
 */
package components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp

/**
 * Text field with consistent border, sizing and keyboard handling
 */
@Composable
fun BasicTextField(
    modifier: Modifier = Modifier,
    label: String? = null,
    value: String,
    enabled: Boolean = true,
    minLines: Int = 1,
    maxLines: Int = 1,
    textStyle: TextStyle = LocalTextStyle.current,
    showBorder: Boolean = true,

    // Set these to move focus between form fields on key events;
    // onFinish is called on the Done keyboard action
    focusThis: FocusRequester? = null,
    focusBefore: FocusRequester? = null,
    focusAfter: FocusRequester? = null,
    onFinish: (() -> Unit)? = null,
    onValueChange: (String) -> Unit,
) {
    // The caller's modifier comes first, and the focus modifiers are added after it.
    var compModifier = modifier
    // Registering this requester lets other fields name this one as their focusBefore or
    // focusAfter target.
    focusThis?.let { compModifier = compModifier.focusRequester(it) }

    if (focusBefore != null || focusAfter != null) {
        // Preview handlers run before the text field gets the key; a true result from the helper
        // consumes the event.
        compModifier = compModifier.onPreviewKeyEvent { keyEvent ->
            FormHelper.handleFormFieldFocus(focusBefore, focusAfter, keyEvent)
        }
    }

    // maxLines is raised to at least minLines, so minLines 3 with the default maxLines 1 gives 3
    // and 3.
    CompactStyledTextField(
        value = value, modifier = compModifier,
        enabled = enabled, textStyle = textStyle,
        onValueChange = onValueChange,
        placeholder = { label?.let { Text(text = it, color = textStyle.color.copy(alpha = 0.5F)) } },
        keyboardOptions = KeyboardOptions.Default.copy(
            capitalization = KeyboardCapitalization.Sentences,
            imeAction = ImeAction.Done,
        ),
        keyboardActions = KeyboardActions(onDone = { onFinish?.invoke() }),
        maxLines = maxOf(minLines, maxLines),
        minLines = minLines,
        contentPadding = PaddingValues(horizontal = 6.dp, vertical = 6.dp),
        showBorder = showBorder,
    )
}
