/*
 * Enumerates the failure kinds an AuthException can carry.
 */
package auth

enum class AuthExceptionReason {
    AUTH_FAILED,
    PASSWORD_REQUIRED,
    PASSWORD_CHANGE_REQUIRED,
    MF_TOKEN_REQUIRED,
    EMAIL_VERIFICATION_REQUIRED,
    INVALID_CODE,
    ERROR
}
