/*
 * Holds id, access and refresh tokens plus MFA and forced-password-change flags, all defaulting to
 * empty or false.
 */
package auth

class AuthResponse(
    val idToken: String = "",
    val accessToken: String = "",
    val refreshToken: String = "",
    val requestMfa: Boolean = false, // mfa required
    val forcePasswordChange: Boolean = false
)
