/*
 * Holds a field name with an optional colour for board display.
 */
package screens.board

import androidx.compose.ui.graphics.Color

internal class DisplayField(val name: String, val color: Color? = null)
