/*
 * Describes a board lane section, its per-team follow-on sections and date sorting.
 */
package screens.board

class LaneSection(
    val section: String,
    val teamNextSections: MutableMap<String, String> = LinkedHashMap(),
    var sortByDate: DateSortType = DateSortType.NONE,
) {
    /**
     * NONE means no date ordering is applied.
     */
    enum class DateSortType {
        START, END, NONE,
    }
}
