/*
 * Enum of standard fields keyed by integer ids 1 to 4, with lookup from id and display names.
 */
package data

import kotlinx.serialization.Serializable

@Serializable(with = StandardFieldIntSerializer::class)
enum class StandardField(var id: Int) {
    TEAM(1),
    USER(2),
    START_DATE(3),
    END_DATE(4);
    companion object {
        /**
         * Unknown ids fall back to TEAM, so byId(9) returns TEAM instead of failing.
         */
        fun byId(id: Int) = when(id) {
            1 -> TEAM
            2 -> USER
            3 -> START_DATE
            4 -> END_DATE
            else -> TEAM
        }

        fun prettyName(view: StandardField) = when(view.id) {
            1 -> "Team"
            2 -> "User"
            3 -> "Start Date"
            4 -> "End Date"
            else -> "Team"
        }
    }
}
