/*
 * Matches a key only on its key-down event, so a press is not handled again on key-up.
 */
package components

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

fun KeyEvent.isKeyDown(key: Key): Boolean = this.key == key && this.type == KeyEventType.KeyDown
