/*
 * Serializable favorite entry whose type defaults to FILTER when not given.
 */
package data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Favorite(@SerialName("i") var id: String, @SerialName("t") var type: FavoriteType = FavoriteType.FILTER)
