/*
 * A checklist entry serialized under the short keys n and d; done defaults to false.
 */
package data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChecklistItem(
    @SerialName("n")
    var name: String,
    @SerialName("d")
    var done: Boolean = false
)
