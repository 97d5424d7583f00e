/*
 * Defines the app's button styles. ActionButton and SubtleButton both draw through BaseButton, and
 * LinkButton is a clickable Text. BaseButton wraps a Material Surface that handles the click,
 * shape and colors and dims both colors when disabled. It lays the content out in a centered Row
 * at Material's minimum button size. ActionButton provides its text style before calling
 * BaseButton. SubtleButton reads the caller's LocalContentColor, so its look follows whatever
 * content color surrounds it.
 */
package components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import theme.primaryOnBackground

@Composable
fun ActionButton(
    label: String,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    // The label style is labelLarge with its color set to onPrimary, and it is provided outside
    // BaseButton so the Text inside picks it up.
    ProvideTextStyle(
        value = MaterialTheme.typography.labelLarge.merge(
            MaterialTheme.colorScheme.onPrimary
        )
    ) {
        // The padding sits on the outer modifier, so it becomes space around the Surface, outside
        // its shape and click area.
        BaseButton(
            onClick = onClick,
            modifier = Modifier.padding(horizontal = 10.dp),
            enabled = enabled,
            shape = MaterialTheme.shapes.medium
        ) {
            Text(label)
        }
    }
}

@Composable
fun SubtleButton(
    label: String,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    // LocalContentColor is read here at the call site. The container becomes a 25% tint of the
    // surrounding content color, and the label uses that color at full strength.
    BaseButton(
        onClick = onClick,
        enabled = enabled,
        shape = MaterialTheme.shapes.medium,
        containerColor = LocalContentColor.current.copy(alpha = 0.25f),
        contentColor = LocalContentColor.current,
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp)
    ) {
        Text(label)
    }
}

@Composable
fun LinkButton(
    text: String,
    onClick: () -> Unit
) {
    // clip comes before clickable, so the press ripple stays inside the small shape. The padding
    // comes after clickable, so it enlarges the touch target around the text. The semantics role
    // makes accessibility services announce the text as a button.
    Text(
        text = text,
        modifier = Modifier
            .semantics { role = Role.Button }
            .clip(MaterialTheme.shapes.small)
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 5.dp),
        color = MaterialTheme.colorScheme.primaryOnBackground(4)
    )
}

/**
 * The parameters follow Material's Button defaults. A caller can pass in its own interactionSource
 * to observe presses; otherwise one is remembered for this call site.
 */
@Composable
fun BaseButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    shape: Shape = ButtonDefaults.shape,
    containerColor: Color = MaterialTheme.colorScheme.primary,
    contentColor: Color = MaterialTheme.colorScheme.onPrimary,
    border: BorderStroke? = null,
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    content: @Composable RowScope.() -> Unit
) {

    val effectiveContainerColor = if (enabled){
        containerColor
    } else {
        // The alpha is scaled, so a disabled container is always fainter than the enabled one;
        // SubtleButton's 0.25 tint falls to 0.15 when disabled.
        containerColor.copy(alpha = containerColor.alpha * 0.6f)
    }

    val effectiveContentColor = if (enabled) {
        contentColor
    } else {
        // An enabled contentColor keeps its own alpha, a disabled one is fixed at 0.6.
        contentColor.copy(alpha = 0.6f)
    }

    Surface(
        onClick = onClick,
        modifier = modifier.semantics { role = Role.Button },
        enabled = enabled,
        shape = shape,
        color = effectiveContainerColor,
        contentColor = effectiveContentColor,
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
        border = border,
        interactionSource = interactionSource
    ) {
        // defaultMinSize is applied before the padding, so the minimum width and height include
        // the padding. Content smaller than that is centered both ways.
        Row(
            Modifier
                .defaultMinSize(
                    minWidth = ButtonDefaults.MinWidth,
                    minHeight = ButtonDefaults.MinHeight
                )
                .padding(contentPadding),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
            content = content
        )
    }
}
