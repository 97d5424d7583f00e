/*
 * Holds a team id, mutable per-section counts and field values.
 */
package screens.board

internal class DisplayValue(
    val teamId: String,
    val sectionCounts: MutableList<Int>,
    val fieldValues: List<String>,
)
