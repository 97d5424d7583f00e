package components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun DialogCard(
    label: String? = null,
    width: Dp = 700.dp,
    marginTop: Dp = 5.dp,
    alignment: Alignment.Horizontal? = Alignment.Start,
    onClose: () -> Unit,
    content: @Composable() () -> Unit,
) {
    val focusMgr = LocalFocusManager.current

    Veil({ onClose() }) {
        // Raised elevation draws a shadow so the card stands out above the veil behind it.
        val volume = CardDefaults.cardElevation(
            defaultElevation = 10.dp
        )
        // The card takes the theme background colour; the text style below pairs it with
        // onBackground so text stays readable on it.
        val colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.background
        )
        val shape = MaterialTheme.shapes.medium

        Card(
                modifier = Modifier
                    .padding(top = marginTop)
                    // Tapping anywhere on the card clears the current focus.
                    .pointerInput(true) {
                        detectTapGestures(onTap = {
                            focusMgr.clearFocus()
                        })
                    },
                shape = shape,
                colors = colors,
                elevation = volume,
        ) {
            // Every text inside the card inherits bodyMedium in the onBackground colour unless it
            // sets its own style.
            CompositionLocalProvider(
                LocalTextStyle provides MaterialTheme.typography.bodyMedium.copy(
                    color = MaterialTheme.colorScheme.onBackground
                )
            ) {
                DialogCardContent(width, label, alignment, content, onClose)
            }
        }
    }
}
