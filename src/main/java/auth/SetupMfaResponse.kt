/*
 * Serializable response holding a QR code string and secret, both required and non-null.
 */
package auth

import kotlinx.serialization.Serializable

@Serializable
data class SetupMfaResponse(
    var qrCode: String,
    var secret: String
)
