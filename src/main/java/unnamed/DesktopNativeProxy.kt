package unnamed

import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.window.WindowState
import data.ViewSize
import java.awt.Desktop
import java.awt.event.WindowEvent
import java.awt.event.WindowFocusListener
import javax.swing.SwingUtilities
import util.PlatformOs

/**
 * The desktop platform: the window's focus and size, and the OS it runs on (MAC on a Mac, WINDOWS on
 * every other desktop, Linux included). There is no self-updater, so restartApp is null.
 */
class DesktopNativeProxy(private val window: ComposeWindow, private val state: WindowState) : NativeProxy {
    /**
     * os.name is read once at construction. Any value not containing "mac" maps to WINDOWS.
     */
    override val os: PlatformOs = System.getProperty("os.name").lowercase().let {
        when {
            it.contains("mac") -> PlatformOs.MAC
            else -> PlatformOs.WINDOWS
        }
    }
    override val restartApp: (() -> Unit)? = null

    private var deeplinkHandler: ((action: String, path: String) -> Unit)? = null
    private var userId: String? = null
    private var focusListener: WindowFocusListener? = null

    override fun setDeeplinkHandler(handler: (action: String, path: String) -> Unit) {
        deeplinkHandler = handler
        // An OS URI handler is registered only where APP_OPEN_URI is supported. A missing host or
        // path reaches the handler as an empty string.
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_OPEN_URI)) {
            Desktop.getDesktop().setOpenURIHandler { e -> handler(e.uri.host ?: "", e.uri.path ?: "") }
        }
    }

    override fun setUserId(userId: String) {
        this.userId = userId
    }

    // Called on every load, so the new listener replaces the previous one.
    override fun setFocusHandler(handler: AppFocusHandler) {
        // Removing the old listener first keeps focus callbacks from firing once per earlier load.
        focusListener?.let { window.removeWindowFocusListener(it) }
        val listener = object : WindowFocusListener {
            override fun windowGainedFocus(e: WindowEvent?) = handler.onFocusGained()
            override fun windowLostFocus(e: WindowEvent?) = handler.onFocusLost()
        }
        focusListener = listener
        window.addWindowFocusListener(listener)
    }

    override fun resizeWindow(size: ViewSize?) {
        if (size != null) {
            // The resize is queued on the Swing event thread. A null size leaves the window
            // unchanged.
            SwingUtilities.invokeLater { state.size = DpSize(size.width, size.height) }
        }
    }

    // The current window size, which is what a filter saves and restores.
    override fun getScreenSize(): ViewSize = ViewSize(state.size.width, state.size.height)
}
