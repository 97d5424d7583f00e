package components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The label sits in a fixed-width column on the left, so the fields of a form line up.
 */
@Composable
fun LeftLabeledItem(
    label: String,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The 10 dp end padding lies inside the 150 dp width. Labels get 140 dp for text, and
        // every field in the form starts at the same x.
        Text(
            text = label,
            modifier = Modifier.width(150.dp).padding(end = 10.dp),
            style = MaterialTheme.typography.displayMedium
        )
        // The content takes whatever width the row leaves after the fixed label column.
        content()
    }
}

/**
 * The label sits above the content; used for multi-line fields and sections.
 */
@Composable
fun TopLabeledItem(
    label: String,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(5.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Same label style as LeftLabeledItem, so both layouts look alike within one form.
        Text(text = label, style = MaterialTheme.typography.displayMedium)
        content()
    }
}

/**
 * The content, such as a checkbox, comes first and the label follows on its right.
 */
@Composable
fun RightLabeledItem(
    labelText: String,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The content is drawn before the label, the reverse of LeftLabeledItem.
        content()
        Text(text = labelText)
    }
}

/**
 * Shorthand for a read-only value shown beside its label.
 */
@Composable
fun LeftLabeledText(label: String, text: String) {
    LeftLabeledItem(label) {
        Text(text)
    }
}
