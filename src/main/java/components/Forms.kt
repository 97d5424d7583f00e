package components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The error line at the top of a form; the message may span several lines.
 */
@Composable
fun ErrorMessage(message: String) {
    Text(
        text = message,
        color = MaterialTheme.colorScheme.error
    )
}

/**
 * The same as ErrorMessage under a second name.
 */
@Composable
fun ErrorText(message: String) = ErrorMessage(message)

/**
 * A plain explanatory paragraph.
 */
@Composable
fun ExplainBlock(text: String) {
    // The vertical padding separates the paragraph from the fields around it.
    Text(
        text = text,
        modifier = Modifier.padding(vertical = 5.dp),
        style = MaterialTheme.typography.bodyMedium
    )
}

@Composable
fun FormSectionHeader(label: String) {
    Text(text = label, style = MaterialTheme.typography.headlineMedium)
}

/**
 * The rows of a form, start-aligned and evenly spaced.
 */
@Composable
fun FormColumn(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
        content = content
    )
}

/**
 * A labelled field, with the label on the left unless labelOnTop is set.
 */
@Composable
fun FormField(label: String, labelOnTop: Boolean, content: @Composable () -> Unit) {
    // Only the label placement changes with labelOnTop; the content is passed through unchanged.
    if (labelOnTop) {
        TopLabeledItem(label, content = content)
    } else {
        LeftLabeledItem(label, content = content)
    }
}

/**
 * A full-width row of buttons; while loading, a progress indicator stands in for the buttons so
 * they cannot be pressed twice.
 */
@Composable
fun ButtonRow(
    loading: Boolean = false,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
    content: @Composable () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 5.dp),
        horizontalArrangement = horizontalArrangement,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The indicator takes the place of the content rather than disabling it, so no button is
        // clickable until loading ends.
        if (loading) {
            AppProgressIndicator()
        } else {
            content()
        }
    }
}

/**
 * A single start-aligned Submit button. Loading is never set here, so it stays pressable.
 */
@Composable
fun ButtonConfirm(onClick: () -> Unit) {
    ButtonRow {
        ActionButton("Submit", onClick = onClick)
    }
}

/**
 * Cancel comes before Submit. Loading is never set here, so both stay pressable throughout.
 */
@Composable
fun FormButtons(onCancel: () -> Unit, onSubmit: () -> Unit) {
    ButtonRow {
        ActionButton("Cancel", onClick = onCancel)
        ActionButton("Submit", onClick = onSubmit)
    }
}

/**
 * A highlighted, padded box in the same colours as the update banner.
 */
@Composable
fun NoticeBox(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // Clip comes before background so the fill is rounded. The 15 dp padding lies inside the
    // coloured area.
    Box(
        modifier = modifier
            .clip(MaterialTheme.shapes.small)
            .background(Color("fff9f8d5".toLong(16)))
            .padding(15.dp)
    ) {
        // Both locals are set, since inside a dialog card the text style carries its own colour.
        val textColor = Color("ff333333".toLong(16))
        CompositionLocalProvider(
            LocalContentColor provides textColor,
            LocalTextStyle provides LocalTextStyle.current.copy(color = textColor)
        ) {
            content()
        }
    }
}

/**
 * A NoticeBox holding one plain line of text in the notice colours.
 */
@Composable
fun Notice(text: String) {
    NoticeBox {
        Text(text)
    }
}
