/*
 * A one-field payload whose value serializes under the key "v".
 */
package data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class TagValueUpdate(@SerialName("v") var value: String)
