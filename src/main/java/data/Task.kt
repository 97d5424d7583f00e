/*
 * Models a task record whose fields serialize under short keys, with the id kept out of the
 * serialized body. It formats its optional start and end timestamps as display text through
 * AppFormatter's UTC date formatting.
 */
package data

import components.AppFormatter
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient


/**
 * TaskTagsUpdate uses this constant, so its tags key matches the literal "tg" on Task's tags
 * field; changing one without the other breaks that match.
 */
const val TASK_TAGS_SERIAL_NAME = "tg"

@Serializable
data class Task(
    @Transient override var id: String = "",
    @SerialName("n") var name: String = "",
    @SerialName("d") var description: String? = null,
    @SerialName("t") var team : String = "",
    @SerialName("a") var assignedTo : String = "",
    @SerialName("s") var section : String = "",
    @SerialName("x") var next : String? = null,
    @SerialName("sd") var startDate : Long? = null,
    @SerialName("ed") var endDate : Long? = null,
    @SerialName("tg") var tags : List<Tag> = emptyList(),
    @SerialName("c") var comments : List<Comment> = emptyList(),
    @SerialName("b") var blockers : List<String> = emptyList(),
    @SerialName("i") var checklistItems : List<ChecklistItem> = emptyList(),
    @SerialName("cd") var createDate : Long = 0,
) : Identifiable {
    val startDateAsString: String? get() = startDate?.let { AppFormatter.formatDateUTC(it) }
    val endDateAsString: String? get() = endDate?.let { AppFormatter.formatDateUTC(it) }

    /**
     * Both dates with both flags give "start - end", and an end date alone gives "Due end". If
     * both dates exist but showStart is false, the end date shows without "Due". Returns null when
     * the flags hide every date that is present.
     */
    fun getDatesAsString(showStart: Boolean = true, showEnd: Boolean = true) : String? {
        return if (startDate != null && endDate != null) {
            if (showStart) {
                if (showEnd) {
                    "${AppFormatter.formatDateUTC(startDate!!)} - ${AppFormatter.formatDateUTC(endDate!!)}"
                } else {
                    AppFormatter.formatDateUTC(startDate!!)
                }
            } else if (showEnd) {
                AppFormatter.formatDateUTC(endDate!!)
            } else {
                null
            }
        } else if (startDate != null) {
            if (showStart) {
                AppFormatter.formatDateUTC(startDate!!)
            } else {
                null
            }
        } else if (endDate != null) {
            if (showEnd) {
                "Due ${AppFormatter.formatDateUTC(endDate!!)}"
            } else {
                null
            }
        } else {
            null
        }
    }
}
