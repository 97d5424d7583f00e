/*
 * Serializable request body; both nullable fields default to null, so either may be omitted.
 */
package auth

import kotlinx.serialization.Serializable

@Serializable
data class SetupMfaRequest(
    var disable: Boolean? = null,
    var token: String? = null
)
