package unnamed

/**
 * Writes debug lines to standard output and errors, with their stack trace, to standard error.
 */
object Logger {
    fun debug(msg: String) {
        println("DEBUG: $msg")
    }

    fun error(msg: String, e: Throwable? = null) {
        System.err.println("ERROR: $msg")
        // The stack trace is printed only when an exception is passed.
        e?.printStackTrace()
    }
}
