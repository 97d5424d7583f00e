/*
 * Serializable data for a new user: name, email, password and admin flag.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
class CreateUserRequest(val name: String, val email: String, val pass: String, val isAdmin: Boolean)
