/*
 * Groups a tag name with its display fields and rows of values.
 */
package screens.board

internal class DisplayTag(
    val tagName: String,
    val fields: List<DisplayField>,
    val values: List<List<String>>,
)
