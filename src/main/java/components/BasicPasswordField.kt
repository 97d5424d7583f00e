package components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

/**
 * Basic Password Field mit begrenzter Anpassbarkeit.
 *
 * @param modifier Das Modifier für das Textfeld, standardmäßig [Modifier].
 * @param label Das Label für das Textfeld, das angezeigt wird, wenn es leer ist.
 * @param value Der Wert, der in diesem Textfeld eingegeben/bearbeitet wird. Er wird `onValueChange` aufgerufen.
 * @param textStyle Die TextStyles für die Anzeige von Text. Standard ist der aktuelle lokale TextStyle von [LocalTextStyle].
 * @param focusThis Der FocusRequester für diesen Textfeld, standardmäßig null.
 * @param focusBefore Der FocusRequester für das vorherige Feld, standardmäßig null.
 * @param focusAfter Der FocusRequester für das nächste Feld, standardmäßig null.
 * @param onFinish Ein lambda, das aufgerufen wird, wenn der Benutzer das Feld mit dem "Enter" abschließen möchte, standardmäßig `null`.
 * @param onValueChange Einen lambda, das aufgerufen wird, wenn der Wert des Textfelds geändert wird.
 */
@Composable
fun BasicPasswordField(
    // TODO: Erlaube das Ändern der Keyboard Typen.
    modifier: Modifier = Modifier,
    label: String? = null,
    value: String,
    textStyle: TextStyle = LocalTextStyle.current,
    focusThis: FocusRequester? = null,
    focusBefore: FocusRequester? = null,
    focusAfter: FocusRequester? = null,
    onFinish: (() -> Unit)? = null,
    onValueChange: (String) -> Unit
) {
    // Erstelle die Modifier, inklusive [focusRequester] für diesen Textfeld und [onPreviewKeyEvent] für die Steuerung der Tastatur, um den Fokus zwischen verschiedenen Feldern zu wechseln.
    val finalModifier = modifier
        .let {
            // Wenn ein [focusRequester] angegeben ist, füge es zu den Modifizierern hinzu.
            if (focusThis != null) {
                // The caller's modifier is applied first, so any modifiers it already carries come
                // before the focus requester and the key handler.
                it.focusRequester(focusThis)
            } else {
                // Without focusThis the modifier is returned unchanged, so other fields cannot
                // move focus into this one.
                it
            }
        }.let {
            // Wenn [focusBefore] und/oder [focusAfter] angegeben sind, füge einen [onPreviewKeyEvent]-Callback hinzu, um den Fokus zwischen den Feldern zu wechseln.
            if (focusBefore != null || focusAfter != null) {
                // The handler is remembered with both requesters as keys, so a new lambda is built
                // only when a neighbour changes. With only one neighbour given, the other is
                // passed as null to FormHelper.handleFormFieldFocus.
                it.onPreviewKeyEvent(
                    remember(focusBefore, focusAfter) {
                        { keyEvent ->
                            // Behandle Tastatur-Ereignisse, um den Fokus zu wechseln.
                            FormHelper.handleFormFieldFocus(
                                before = focusBefore,
                                after = focusAfter,
                                keyEvent = keyEvent
                            )
                        }
                    }
                )
            } else {
                // With no neighbours there is no key interception, and the keyboard's default
                // focus traversal applies.
                it
            }
        }

    // Gib den Text nur mit den wichtigsten IME-Optionen wieder, falls nötig.
    val options = KeyboardOptions.Default.copy(
        // Sollte das erste Satz Wort groß sein, um dem natürlichen Text zu entprechen?
        capitalization = KeyboardCapitalization.Sentences,
        keyboardType = KeyboardType.Password,
        imeAction = ImeAction.Done
    )

    // Behandle das Drücken der Enter-Taste, um das Bearbeiten abzuschließen, falls nötig.
    val keyboardActions = KeyboardActions(
        onDone = remember<KeyboardActionScope.() -> Unit>(onFinish) {
            {
                // Wenn ein `onFinish`-Lambda angegeben ist, führe es aus, um das Feld abzuschließen.
                onFinish?.invoke()
            }
        }
    )

    // Der visuelle Transformer, um den eingegebenen Text zu maskieren.
    val passwordTransformation = PasswordVisualTransformation()

    // The field is capped at one line so Enter triggers the Done action rather than inserting a
    // newline, and the password mask would otherwise hide the line breaks.
    CompactStyledTextField(
        modifier = finalModifier,
        value = value,
        onValueChange = onValueChange,
        placeholder = {
            if (label != null) {
                // The label is shown only while the field is empty because it is passed as the
                // placeholder. At alpha 0.5 it stays legible but is visibly weaker than the
                // entered text. A null label leaves the placeholder slot empty.
                Text(
                    text = label,
                    color = textStyle.color.copy(alpha = 0.5f) // Dämpfe die Farbe des Labels, um es weniger hervorzuheben.
                )
            }
        },
        visualTransformation = passwordTransformation,
        keyboardOptions = options,
        keyboardActions = keyboardActions,
        maxLines = 1,
        // Ein etwas engerer Paddingwert.
        contentPadding = PaddingValues(
            horizontal = 6.dp,
            vertical = 6.dp
        ),
        textStyle = textStyle
    )
}
