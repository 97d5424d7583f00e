/*
 * Board display modes, each with a fixed integer id used in serialization; the companion maps ids
 * back to modes and modes to display labels.
 */
package data

import kotlinx.serialization.Serializable

@Serializable(with = BoardViewIntSerializer::class)
enum class BoardView (var id : Int) {
    SWIMLANE(1),
    NOTE(2),
    TABLE(3),
    TAG_VALUE_DETAILS(4);

    companion object {
        /**
         * Unrecognised ids, such as 0 or 5, fall back to SWIMLANE instead of failing.
         */
        fun byId (id : Int) : BoardView {
            return when (id) {
                1 -> SWIMLANE
                2 -> NOTE
                3 -> TABLE
                4 -> TAG_VALUE_DETAILS
                else -> SWIMLANE
            }
        }
        fun prettyName (view : BoardView) : String {
            return when (view.id) {
                1 -> "Swim Lane"
                2 -> "Note"
                3 -> "Table"
                4 -> "Tag Value Details"
                else -> "Unknown"
            }
        }
    }
}
