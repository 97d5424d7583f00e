/*
 * Exception whose reason field tells callers which authentication failure occurred; the message is
 * optional.
 */
package auth

class AuthException(val reason: AuthExceptionReason, msg: String? = null) : Exception(msg)
