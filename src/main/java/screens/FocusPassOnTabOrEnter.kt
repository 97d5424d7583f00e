/*
 * Key handler that moves focus to the password field on Enter or on Tab without Shift, and
 * consumes that event. Any other key returns false.
 */
package screens

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key

internal class FocusPassOnTabOrEnter(private val pwFocusRequester: FocusRequester) :
  (KeyEvent) -> Boolean {
  override fun invoke(event: KeyEvent): Boolean =
    if ((event.key == Key.Tab && !event.isShiftPressed) || event.key == Key.Enter) {
      pwFocusRequester.requestFocus()
      true
    } else {
      false
    }
}
