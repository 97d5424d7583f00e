/*
 * Declares an Exception subtype with no message or cause, so callers can throw and catch it by
 * type.
 */
package data

class TaskMoveCanceledException : Exception()
