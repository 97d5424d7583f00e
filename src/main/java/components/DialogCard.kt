/*
 * Shows caller content in an elevated card placed inside Veil, which is handed onClose. A tap on
 * the card clears keyboard focus, and text inside defaults to bodyMedium in the onBackground
 * color. DialogCard sets the card's look and hands its parameters to DialogCardContent, which lays
 * out the title row and the scrolling body. onClose goes both to Veil and to the title row's close
 * icon, so a null label leaves only the Veil path.
 */
package components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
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
    // Read here in composable scope, because the pointerInput block below is not composable and
    // cannot read a CompositionLocal itself.
    val focusMgr = LocalFocusManager.current

    Veil({ onClose() }) {
        val elevation = CardDefaults.cardElevation(
            defaultElevation = 10.dp
        )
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
                elevation = elevation,
        ) {
            // Text inside content with no explicit style inherits this style, so its color matches
            // the background container.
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

/**
 * The card's padded body, at most width wide, with an optional title row holding a close icon. The
 * body scrolls vertically when it is taller than the window, so the content is measured with an
 * unbounded height and must not hold a LazyColumn, which would throw.
 */
@Composable
fun DialogCardContent(
    width: Dp,
    label: String?,
    alignment: Alignment.Horizontal?,
    content: @Composable () -> Unit,
    onClose: () -> Unit
) {
    // widthIn then fillMaxWidth gives min(available, width). For example, 700 dp in a 1000 dp
    // window leaves 660 dp for content after padding. Padding comes after verticalScroll, so it
    // scrolls with the content.
    Column(
        modifier = Modifier
            .widthIn(max = width)
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        horizontalAlignment = alignment ?: Alignment.Start
    ) {
        if (label != null) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = 15.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = label, style = MaterialTheme.typography.titleLarge)
                ClearIconButton(Icons.Default.Close, "Close", onClick = onClose)
            }
        }
        content()
    }
}
