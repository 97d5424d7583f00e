/*
 * Serializable details for one tag value in a team. The wire format uses short field names, and
 * field values can be looked up by name.
 */
package data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

const val TAGVALUEDETAILS_VALUE_SERIAL_NAME = "v"

@Serializable
data class TagValueDetails(
    @Transient override var id: String = "",
    @SerialName("t") var team: String,
    @SerialName("v") var value: String,
    @SerialName("f") var fieldValues: List<TagFieldValue> = listOf(),
    @Transient private var fieldMap: Map<String, TagFieldValue>? = null
) : Identifiable {

    /**
     * Builds the name map on the first call and then reuses it. If two entries share a name, the
     * last one wins.
     */
    fun getFieldValueByName(name: String): TagFieldValue? {
        if (fieldMap == null) {
            val map = mutableMapOf<String, TagFieldValue>()
            fieldValues.forEach {
                map.put(it.name, it)
            }
            fieldMap = map.toMap()
        }

        return fieldMap!![name]
    }
}
