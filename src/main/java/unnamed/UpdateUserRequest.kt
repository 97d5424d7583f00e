package unnamed

import kotlinx.serialization.Serializable

/**
 * A null pass leaves the password unchanged.
 */
@Serializable
class UpdateUserRequest(val id: String, val name: String, val email: String, val pass: String?, val isAdmin: Boolean)
