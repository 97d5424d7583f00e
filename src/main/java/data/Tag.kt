package data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A simple tag.
 *
 * `@Serializable` - this data class is serializable (name and value) and marked as such.
 *
 * @param name The name of the tag.
 * @param value The value associated with the tag, if any.
 */
@Serializable
data class Tag (
    @SerialName ("n")
    var name: String = "",

    @SerialName ("v")
    var value: String? = null
)
