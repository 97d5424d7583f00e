package unnamed

import data.ViewSize
import util.PlatformOs

/**
 * What the app asks of the platform it runs on.
 */
interface NativeProxy {
    val os: PlatformOs
    /**
     * Nullable, so a platform may offer no way to restart the app.
     */
    val restartApp: (() -> Unit)?

    fun setDeeplinkHandler(handler: (action: String, path: String) -> Unit)
    fun setUserId(userId: String)
    fun setFocusHandler(handler: AppFocusHandler)
    fun resizeWindow(size: ViewSize?)
    fun getScreenSize(): ViewSize
}
