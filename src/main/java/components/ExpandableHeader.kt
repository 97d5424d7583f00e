/*
 * Draws a collapsible section: a full-width tappable header with the title and an arrow, and the
 * caller's content below it only while expanded. It keeps no state of its own, so the caller must
 * hold the expanded flag and update it from onChange, or tapping changes nothing.
 */
package components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit

/**
 * The modifier parameter styles the outer row, while headerModifier applies only to the tappable
 * header row.
 */
@Composable
fun ExpandableHeader(
    title: String,
    expanded: Boolean,
    onChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    headerModifier: Modifier = Modifier,
    headerFontSize: TextUnit = TextUnit.Unspecified,
    headerFontWeight: FontWeight? = null,
    content: @Composable () -> Unit
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A tap reports the opposite of the current flag, so expanded false sends
            // onChange(true). headerModifier comes after clickable, so any padding it adds lies
            // inside the tappable area.
            Row(modifier = Modifier
                .fillMaxWidth()
                .clickable { onChange(!expanded) }
                .semantics { role = Role.Button }
                .then(headerModifier),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = title, fontSize = headerFontSize, fontWeight = headerFontWeight)
                // Each arrow's description names what a tap will do, so the open state reads
                // "Close List".
                if (expanded) Icon(imageVector = Icons.Default.KeyboardArrowUp, contentDescription = "Close List")
                else Icon(imageVector = Icons.Default.KeyboardArrowDown, contentDescription = "Open List")
            }
            // Content leaves composition while collapsed, so any state it remembers is lost each
            // time the section closes.
            if (expanded) Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                content()
            }
        }
    }
}
