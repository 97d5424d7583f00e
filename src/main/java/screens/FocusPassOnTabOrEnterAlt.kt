/*
 * Key handler that moves focus to the password field on Enter or on unshifted Tab, and consumes
 * that event. Other keys return false and pass on.
 */
package screens

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key

internal class FocusPassOnTabOrEnterAlt(private val passFocusRequester: FocusRequester) :
  (KeyEvent) -> Boolean {
  override fun invoke(event: KeyEvent): Boolean =
    if ((event.key == Key.Tab && !event.isShiftPressed) || event.key == Key.Enter) {
      passFocusRequester.requestFocus()
      true
    } else {
      false
    }
}
