/*
 * Builds a compact outlined text field on BasicTextField and draws its decoration through
 * CompactStyledTextFieldDecoration instead of the Material text field. One interaction source and
 * one colour set feed the text colour, the cursor and the decoration, so focus and enabled state
 * look the same in all of them. CompactStyledTextFieldContainer supplies the outline as a
 * composable lambda, and that lambda draws nothing when showBorder is false.
 */
package components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

/**
 * Outlined text field without the material minimum height and with a small inset. A field
 * limited to one line is single-line, so Enter runs the keyboard action instead of adding a line.
 */
@Composable
fun CompactStyledTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    textStyle: TextStyle = LocalTextStyle.current,
    label: @Composable (() -> Unit)? = null,
    placeholder: @Composable (() -> Unit)? = null,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
    contentPadding: PaddingValues = PaddingValues(horizontal = 8.dp, vertical = 6.dp),
    showBorder: Boolean = true,
) {
    // Remembered so the same source survives recomposition. The field reports its focus into it,
    // and both the focused flag below and the decoration read from it.
    val interactionSource = remember { MutableInteractionSource() }
    // The outlined field's theme defaults, read once here and passed to the text colour, the
    // cursor and the decoration so that all three agree.
    val colors = OutlinedTextFieldDefaults.colors()
    val shape = MaterialTheme.shapes.small
    // Only a maxLines of exactly 1 gives a single-line field. A maxLines of 2 or more, or the
    // default, stays multi-line.
    val singleLine = maxLines == 1
    val focused by interactionSource.collectIsFocusedAsState()
    // The style's own colour wins; otherwise the outlined field's colour for the current state.
    val textColor = textStyle.color.takeOrElse {
        // Disabled is checked first, so a disabled field takes the disabled colour even if it
        // still reports focus.
        when {
            !enabled -> colors.disabledTextColor
            focused -> colors.focusedTextColor
            else -> colors.unfocusedTextColor
        }
    }

    // isError is fixed to false, and the icons, prefix, suffix and supporting text are null, so
    // only the label and placeholder reach the decoration.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        enabled = enabled,
        textStyle = textStyle.copy(color = textColor),
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = singleLine,
        maxLines = maxLines,
        minLines = minLines,
        visualTransformation = visualTransformation,
        interactionSource = interactionSource,
        cursorBrush = SolidColor(colors.cursorColor),
        decorationBox = { innerTextField ->
            CompactStyledTextFieldDecoration(
                showBorder = showBorder,
                contentPadding = contentPadding,
                value = value,
                enabled = enabled,
                singleLine = singleLine,
                visualTransformation = visualTransformation,
                interactionSource = interactionSource,
                isError = false,
                label = label,
                placeholder = placeholder,
                leadingIcon = null,
                trailingIcon = null,
                prefix = null,
                suffix = null,
                supportingText = null,
                colors = colors,
                shape = shape
            )(innerTextField)
        }
    )
}

/**
 * The outline drawn behind the field; with showBorder false nothing is drawn.
 */
@OptIn(ExperimentalMaterial3Api::class)
fun CompactStyledTextFieldContainer(
    showBorder: Boolean,
    enabled: Boolean,
    isError: Boolean,
    interactionSource: MutableInteractionSource,
    colors: TextFieldColors,
    shape: Shape
): @Composable () -> Unit = {
    if (showBorder) {
        // Gets the same interaction source and colours as the field, so the outline follows its
        // focus and enabled state.
        OutlinedTextFieldDefaults.Container(
            enabled = enabled,
            isError = isError,
            interactionSource = interactionSource,
            colors = colors,
            shape = shape
        )
    }
}
