/*
 * Holds one task's fields for import and export as a kotlinx.serialization data class, with a
 * default for every property so that absent keys decode to those defaults.
 */
package screens.importexport

import data.ChecklistItem
import data.Comment
import data.Tag
import kotlinx.serialization.Serializable

/**
 * Tag, Comment and ChecklistItem must also be serializable for the generated serializer to
 * compile.
 */
@Serializable
data class TaskExport (
    var name: String = "",
    var description: String? = null,
    var assignedTo: String = "",
    var startDate: Long? = null,
    var endDate: Long? = null,
    var tags: List<Tag> = emptyList(),
    var comments: List<Comment> = emptyList(),
    var blockers: List<String> = emptyList(),
    var checklistItems: List<ChecklistItem> = emptyList(),
    var createDate: Long = 0L
)
