/*
 * Serializable pair of name and value strings, stored under the keys n and v.
 */
package data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TagFieldValue(@SerialName("n") var name: String,
                         @SerialName("v") var value: String)
