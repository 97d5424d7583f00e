/*
 * Holds every setting of a text field and, when invoked with the inner text composable, draws a
 * Material 3 outlined decoration around it. invoke forwards the stored values to
 * OutlinedTextFieldDefaults.DecorationBox. It also builds a CompactStyledTextFieldContainer from
 * the same enabled, error, interaction, colors and shape values, so the frame and the decoration
 * follow one state.
 */
package components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

/**
 * Every value is fixed at construction, and an instance is then called like a function with the
 * inner text composable.
 */
class CompactStyledTextFieldDecoration(
    private val showBorder: Boolean,
    private val contentPadding: PaddingValues,
    private val value: String,
    private val enabled: Boolean,
    private val singleLine: Boolean,
    private val visualTransformation: VisualTransformation,
    private val interactionSource: MutableInteractionSource,
    private val isError: Boolean,
    private val label: @Composable() (() -> Unit)?,
    private val placeholder: @Composable() (() -> Unit)?,
    private val leadingIcon: @Composable() (() -> Unit)?,
    private val trailingIcon: @Composable() (() -> Unit)?,
    private val prefix: @Composable() (() -> Unit)?,
    private val suffix: @Composable() (() -> Unit)?,
    private val supportingText: @Composable() (() -> Unit)?,
    private val colors: TextFieldColors,
    private val shape: Shape
) {
    /**
     * The opt-in covers the experimental Material 3 API used in the call below.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke(innerTextField: @Composable () -> Unit) {
        // Without a border the text sits flush. For example, a contentPadding of 8.dp on every
        // side becomes 0.dp, so the field takes no more room than its content.
        val realPadding = if (showBorder) contentPadding else PaddingValues(0.dp)
        // The container gets the same interactionSource, colors and isError as the box, so focus
        // and error appearance stay in step between them.
        OutlinedTextFieldDefaults.DecorationBox(
            value = value,
            visualTransformation = visualTransformation,
            innerTextField = innerTextField,
            placeholder = placeholder,
            label = label,
            leadingIcon = leadingIcon,
            trailingIcon = trailingIcon,
            prefix = prefix,
            suffix = suffix,
            supportingText = supportingText,
            singleLine = singleLine,
            enabled = enabled,
            isError = isError,
            interactionSource = interactionSource,
            colors = colors,
            contentPadding = realPadding,
            container = CompactStyledTextFieldContainer(
                showBorder = showBorder,
                enabled = enabled,
                isError = isError,
                interactionSource = interactionSource,
                colors = colors,
                shape = shape
            )
        )
    }
}
