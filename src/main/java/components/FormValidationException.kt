/*
 * Carries a form validation message, and extends Throwable directly rather than Exception.
 */
package components

class FormValidationException(msg: String): Throwable(msg)
