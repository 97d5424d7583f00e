package components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.max

/**
 * A composable that allows toggling between display mode (plain text) and edit mode (text field).
 *
 * @param modifier Modifier for styling and layout of the text field.
 * @param label Label for the text field.
 * @param initialValue The starting text to display and edit. Default is null, shown as empty text.
 * @param startWithEdit When true open in editing mode.
 * @param maxLines Maximum number of lines for the text field. Single line by default.
 * @param minLines Enter finishes editing only when both minLines and maxLines are 1. Default is set to 1.
 * @param onRemove When set, a remove button is shown next to the text field in edit mode.
 * @param onChange Callback triggered when editing is finalized. Passes the updated text and the key that triggered the change.
 */
@Composable
fun EditableText(
    modifier: Modifier = Modifier,
    label: String? = null,
    initialValue: String? = null,
    startWithEdit: Boolean = initialValue == null,
    maxLines: Int = 1,
    minLines: Int = 1,
    onRemove: (() -> Unit)? = null,
    onChange: (String, Key) -> Unit
) {
    var isEditing by remember { mutableStateOf(startWithEdit) } // Track whether in edit mode
    var currentText by remember { mutableStateOf(initialValue ?: "") } // Track the current text in the field
    // Kept in state for each stay in edit mode, so a recomposition while editing does not forget
    // that the field has held focus; it is read only in callbacks, so writing it recomposes nothing.
    var hasFocused by remember(isEditing) { mutableStateOf(false) }
    // A plain value wrapped in remember, not state: writing it never triggers recomposition, and
    // each recomposition reads back the value first remembered, so a write lasts only for the
    // lambdas of the same composition.
    var removeClicked = remember { false }
    val focusRequester = remember { FocusRequester() }

    fun finish(key: Key) {
        isEditing = false
        onChange(currentText, key)
    }

    // Enter commits only for a strictly single-line field. For example, minLines 1 with maxLines 3
    // lets Enter add a line.
    fun finishOnEnter() = minLines == 1 && maxLines == 1

    // A null initialValue counts as unchanged while the field is still empty.
    fun textHasChanged() =
        if (initialValue == null) currentText != "" else currentText != initialValue

    if (isEditing) {
        // Edit mode: Show text field
        Row(modifier=Modifier, horizontalArrangement=Arrangement.Start, verticalAlignment=Alignment.CenterVertically) {

            CompactStyledTextField(
                value = currentText,
                onValueChange = { currentText = it },
                modifier = modifier
                    .weight(1f)
                    .onPreviewKeyEvent { keyEvent ->
                        when (keyEvent.type) {
                            // Actions fire on KeyUp, so one key press finishes or cancels exactly
                            // once.
                            KeyEventType.KeyUp -> {
                                when {
                                    keyEvent.key == Key.Escape -> {
                                        // Cancel editing and restore the initial text
                                        isEditing = false
                                        // Escape leaves edit mode without calling onChange, so the
                                        // caller never sees the discarded text.
                                        currentText = initialValue ?: ""
                                        true
                                    }

                                    keyEvent.key == Key.Enter -> when {
                                        finishOnEnter() -> {
                                            finish(keyEvent.key)
                                            true
                                        } // Handle when single line
                                        else -> false // Handle multiline
                                    }

                                    else -> false
                                } //when

                            } // KeyUp event

                            else -> {
                                // KeyDown for Enter and Escape is consumed too, so the text field
                                // never inserts a newline or reacts on its own before the KeyUp
                                // handler acts. Enter passes through when the field is multiline.
                                keyEvent.key == Key.Enter && finishOnEnter() || keyEvent.key == Key.Escape
                            }
                        } // when type
                    }
                    .focusRequester(focusRequester) // Request focus for this TextField
                    .onFocusChanged { focusState ->
                        if (!focusState.hasFocus) {
                            // Losing focus commits the edit only once the field has really held
                            // focus or the text differs from the start. This keeps the first
                            // focus-loss event, which can arrive before requestFocus has taken
                            // effect, from closing a freshly opened, untouched field.
                            if (isEditing && (hasFocused || textHasChanged())) {
                                // Finishing is posted to a new coroutine instead of running
                                // inline, so a remove-button click that took focus away has a
                                // chance to set removeClicked before the check runs. Without the
                                // deferral, removing an item would first commit its text through
                                // onChange.
                                MainScope().launch {
                                    if (!removeClicked) {
                                        finish(Key.Enter)
                                    }
                                }
                            } else {
                                hasFocused = true
                            }
                        } else {
                            hasFocused = true // Track focus gain
                        }
                    },
                label = if (label != null) {
                    { Text(label) }
                } else {
                    null
                },
                keyboardOptions = KeyboardOptions.Default.copy(
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(
                    onDone = {
                        finish(Key.Enter)
                    }
                ),
                maxLines = max(maxLines, minLines), // Configurable number of lines
                minLines = minLines // Minimum lines
            )
            // The remove button only appears while editing. It marks removeClicked so the pending
            // focus-loss commit is skipped.
            if (onRemove != null) {
                ClearIconButton(
                    Icons.Default.Remove,
                    "Remove Item",
                    onClick = {
                        removeClicked = true
                        onRemove()
                    }
                )
            }
        }

        // Request focus when entering edit mode
        LaunchedEffect(true) {
            // The short delay lets the field attach its FocusRequester before focus is requested.
            // Requesting focus earlier can fail.
            delay(100)
            focusRequester.requestFocus()
        }
    } else {
        // Display mode: Show clickable text
        Text(
            text = if (currentText.isEmpty()) "    " else currentText, // Placeholder text
            modifier = Modifier
                .clickable { isEditing = true } // Enter edit mode on click
                .fillMaxWidth()
                .padding(vertical = 5.dp)
        )
    }
}
