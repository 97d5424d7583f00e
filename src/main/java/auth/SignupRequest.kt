/*
 * Serializable data holder for four mutable string fields sent at signup.
 */
package auth

import kotlinx.serialization.Serializable

@Serializable
data class SignupRequest(
    var name: String,
    var email: String,
    var pass: String,
    var code: String
)
