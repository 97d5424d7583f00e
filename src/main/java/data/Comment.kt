/*
 * Serializable comment record whose time, author and text use one-letter stored keys.
 */
package data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Comment(
    @SerialName("t")
    var time: Long,
    @SerialName("a")
    var author: String,
    @SerialName("x")
    var text: String
)
