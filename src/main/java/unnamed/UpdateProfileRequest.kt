/*
 * Serializable profile update: name and color are required, while newEmail and code are nullable.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
class UpdateProfileRequest (
    val name: String,
    val color: String,
    val newEmail: String?,
    val code: String?
)
