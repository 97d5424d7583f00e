package util

import androidx.compose.ui.graphics.Color

/**
 * Six hex digits are an opaque RRGGBB colour, eight are AARRGGBB; a leading '#' is skipped.
 */
fun Color.Companion.fromHex(hex: String): Color {
    val digits = hex.removePrefix("#")
    // "#3366ff" becomes ff3366ff, which is opaque; other lengths parse as given, and non-hex text
    // throws NumberFormatException.
    return Color((if (digits.length == 6) "ff$digits" else digits).toLong(16))
}
