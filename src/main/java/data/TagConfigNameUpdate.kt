/*
 * Serializable payload carrying only a tag's new name, stored under key "n".
 */
package data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class TagConfigNameUpdate(
    @SerialName("n")
    var name : String
)
