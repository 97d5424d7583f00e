package components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import kotlinx.coroutines.delay

// Waits briefly so a pending remove click can cancel committing the edit.
suspend fun editableTextFinishAfterDelay(
    removeClicked: MutableState<Boolean>,
    onChange: (String, Key) -> Unit,
    editing: MutableState<Boolean>,
    text: MutableState<String>
) {
    // 100 ms gives a remove click time to set the flag before the edit is committed.
    delay(100)
    if (!removeClicked.value) {
        editableTextFinish(onChange, editing, text, Key.Enter)
    } else {
        // Clears the flag so the next finish is not skipped.
        removeClicked.value = false
    }
}

// Leaves edit mode and hands the text on, as EditableText's own finish does.
fun editableTextFinish(
    onChange: (String, Key) -> Unit,
    editing: MutableState<Boolean>,
    text: MutableState<String>,
    key: Key
) {
    editing.value = false
    onChange(text.value, key)
}
