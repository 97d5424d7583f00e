/*
 * A section's name and exported tasks are serialized, while the transient tasksByNext is skipped
 * and starts empty.
 */
package screens.importexport

import data.Task
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
class SectionExport(
    val name: String,
    @Transient val tasksByNext: MutableMap<String?, Task> = LinkedHashMap(),
    var tasks: List<TaskExport> = emptyList(),
)
