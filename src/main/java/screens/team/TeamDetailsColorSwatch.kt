/*
 * Shows a color swatch that only sets the shared showColorPicker flag to true when clicked. The
 * swatch never changes the color itself, so a picker shown elsewhere must do that.
 */
package screens.team

import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import components.ColorSwatch

private class TeamDetailsColorSwatch(
    private val color: MutableState<String>,
    private val showColorPicker: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        ColorSwatch(
            color = color.value,
            modifier = Modifier.clickable(
                onClick = remember {
                    { showColorPicker.value = true }
                }
            )
        )
    }
}

@Composable
fun TeamColorField(color: String, showColorPicker: MutableState<Boolean>) {
    ColorSwatch(
        color = color,
        modifier = Modifier.clickable { showColorPicker.value = true }
    )
}
