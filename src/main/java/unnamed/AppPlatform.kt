package unnamed

/**
 * Per-platform capabilities that shape input, signup and window sizing.
 */
interface AppPlatform {
    fun isTouch(): Boolean
    fun allowsSignup(): Boolean
    fun supportsCustomWindowSizes(): Boolean
}
