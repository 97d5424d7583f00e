/*
 * Serializable holder of the email, password and code for a password reset.
 */
package auth

import kotlinx.serialization.Serializable

@Serializable
data class ResetPasswordRequest(
    var email: String,
    var pass: String,
    var code: String
)
