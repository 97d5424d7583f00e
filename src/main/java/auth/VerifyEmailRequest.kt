/*
 * Serializable data class holding an email string and a code string, both mutable.
 */
package auth

import kotlinx.serialization.Serializable

@Serializable
data class VerifyEmailRequest(
    var email: String,
    var code: String,
)
