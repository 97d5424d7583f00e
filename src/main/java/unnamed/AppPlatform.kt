package unnamed

/**
 * Per-platform capabilities that shape input, signup and window sizing.
 */
interface AppPlatform {
    fun isTouch(): Boolean
    fun allowsSignup(): Boolean
    fun supportsCustomWindowSizes(): Boolean
}

/**
 * The desktop: mouse input, signup allowed, and windows that can take a filter's size.
 */
val appPlatform: AppPlatform = object : AppPlatform {
    override fun isTouch() = false
    override fun allowsSignup() = true
    override fun supportsCustomWindowSizes() = true
}
