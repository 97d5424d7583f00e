/*
 * Converts tag value details into a serializable form, with field values keyed by field name.
 */
package screens.importexport

import data.TagValueDetails
import kotlinx.serialization.Serializable

@Serializable
data class TagValueDetailsExport(
    var value: String,
    var fieldValues: Map<String, String>? = null,
) {
    companion object {
        fun fromTagValueDetails(details: TagValueDetails): TagValueDetailsExport {
            // The linked map keeps the source field order, and a repeated name keeps only its last
            // value.
            val fieldValues = LinkedHashMap<String, String>()
            details.fieldValues.forEach {
                fieldValues.put(it.name, it.value)
            }
            // An empty field map is exported as null
            return TagValueDetailsExport(details.value, if (fieldValues.isNotEmpty()) fieldValues else null)
        }
    }
}
