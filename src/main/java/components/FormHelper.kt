/*
 * Moves focus between form fields on Tab and Enter, and checks email, person-name and password
 * values. A failed check throws FormValidationException with a message built from the field label,
 * and a passing check returns nothing.
 */
package components

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import kotlin.text.Regex

object FormHelper {
    /**
     * Focus moves only on key release, but the handler returns true for both press and release of
     * Tab or Enter, so either event is consumed. Shift+Tab goes to before, and a null requester
     * means focus does not move.
     */
    fun handleFormFieldFocus(
        before: FocusRequester? = null,
        after: FocusRequester? = null,
        keyEvent: KeyEvent
    ): Boolean = when {
        keyEvent.key == Key.Tab -> {
            if (keyEvent.type == KeyEventType.KeyUp) {
                if (keyEvent.isShiftPressed) {
                    before?.requestFocus()
                } else {
                    after?.requestFocus()
                }
            }

            true
        }
        keyEvent.key == Key.Enter -> {
            if (keyEvent.type == KeyEventType.KeyUp) {
                after?.requestFocus()
            }
            true
        }
        else -> false
    }

    fun validateEmail(label: String, value: String?, required: Boolean) {
        // An empty string that is not required passes this check but then fails the pattern,
        // because only null skips the format checks.
        if (required && value.isNullOrEmpty()) {
            throw FormValidationException("$label is required")
        }
        if (value != null) {
            val emailRegex = Regex("^[A-Za-z0-9+_.-]+@[A-Za-z0-9-]+\\.[A-Za-z]{2,3}\$")
            if (!value.matches(emailRegex)) {
                throw FormValidationException("$label is not a valid email format")
            }
            if (value.length >= 50) {
                throw FormValidationException("$label must be less than 50 characters")
            }
        }
    }

    fun validatePersonName(label: String, value: String?, required: Boolean) {
        if (required && value.isNullOrEmpty()) {
            throw FormValidationException("$label is required")
        }
        if (value != null) {
            // Anything other than a letter in any script, a digit, an apostrophe or a space is
            // rejected, so a hyphenated name fails.
            if (value.contains(Regex("[^\\p{L}0-9' ]"))) {
                throw FormValidationException("$label can only have letters, numbers and apostrophe")
            }
            if (value.length >= 30) {
                throw FormValidationException("$label must be less than 30 characters")
            }
        }
    }

    fun validatePassword(label: String, value: String?, required: Boolean) {
        if (required && value.isNullOrEmpty()) {
            throw FormValidationException("$label is required")
        }
        if (value != null) {
            // With the cap below, only lengths from 15 to 49 pass.
            if (!value.contains(Regex("[0-9]")) ||
                !value.contains(Regex("[a-z]")) ||
                !value.contains(Regex("[A-Z]")) ||
                value.length < 15
            ) {
                throw FormValidationException("$label must be at least 15 characters including a number, an upper letter and a lower letter")
            }
            if (value.length >= 50) {
                throw FormValidationException("$label must be less than 50 characters")
            }
        }
    }
}
