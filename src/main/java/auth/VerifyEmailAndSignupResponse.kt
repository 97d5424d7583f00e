/*
 * Holds an integer status and message, serialized under the names s and m.
 */
package auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VerifyEmailAndSignupResponse(
    @SerialName("s") var status: Int,
    @SerialName("m") var message: String
)
