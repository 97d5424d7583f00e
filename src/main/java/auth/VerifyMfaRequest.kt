/*
 * Serializable data class holding an email string and a token string, both mutable.
 */
package auth

import kotlinx.serialization.Serializable

@Serializable
data class VerifyMfaRequest(
    var email: String,
    var token: String,
)
