/*
 * Shows a color swatch driven by shared color state; tapping it only sets showColorPicker to true
 * and never clears it.
 */
package screens.profile

import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import components.ColorSwatch

class ProfileScreenColorSwatch(
    private val color: MutableState<String>,
    private val showColorPicker: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // Reading color.value during composition makes the swatch recompose whenever that state
        // changes.
        ColorSwatch(
            color = color.value,
            modifier = Modifier.clickable { showColorPicker.value = true }
        )
    }
}
