/*
 * Builds a side navigation menu from Compose layouts. NavigationMenu places caller-supplied
 * content in a scrollable area on a tinted surface and adds OfflineIndicator below it only while
 * isOffline is true. OfflineIndicator draws a thin divider above a centered "Offline" label.
 * NavLink is a full-width clickable text row meant to be used as an entry inside that content.
 */
package components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import theme.surfaceTinted

// side menu with scrollable content and an optional offline indicator at the bottom
@Composable
fun NavigationMenu(
    onOpenClose: (Boolean) -> Unit,
    isOffline: Boolean,
    content: @Composable () -> Unit,
) {
    // The contentColor of onSurface becomes the default color for text inside the menu that sets
    // no color of its own.
    Surface(
        modifier = Modifier,
        color = MaterialTheme.colorScheme.surfaceTinted(6),
        contentColor = MaterialTheme.colorScheme.onSurface,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            // The weight of 1f gives this column all the height the indicator leaves free, so the
            // indicator stays at the bottom.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Scrolling is applied here rather than on the outer column, so content taller
                // than the menu scrolls while the indicator stays visible.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .verticalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    content()
                }
            }
            // When isOffline is false, nothing is drawn, and the weighted area fills the whole
            // height.
            if (isOffline) {
                OfflineIndicator()
            }
        }
    }
}

@Composable
fun OfflineIndicator() {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // This 1dp line at half-alpha onSurface separates the indicator from the menu items.
        Divider(
            modifier = Modifier
                .height(1.dp)
                .fillMaxWidth(),
            color =
            MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
        )
        Text(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 5.dp),
            text = "Offline",
            color = MaterialTheme.colorScheme.primary,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
fun NavLink(
    text: String,
    enabled: Boolean = true,
    color: Color,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // The caller's modifier comes first, and clickable comes before padding, so the tap area and
    // ripple include the padding; the Button role makes accessibility services announce the link
    // as a button.
    Text(
        text = text,
        modifier = modifier
            .fillMaxWidth()
            .clickable(
                enabled = enabled,
                onClick = onClick,
            )
            .padding(horizontal = 10.dp, vertical = 2.dp)
            .semantics { role = Role.Button },
        color = color,
        fontSize = 16.sp
    )
}
