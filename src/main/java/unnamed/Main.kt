/*
 * Opens the desktop window and sets up the platform proxy and the persistent sign-in session. It
 * then lays out the title bar above the app under the theme.
 */
package unnamed

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Surface
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.SessionStore
import dev.gitlive.firebase.auth.auth
import theme.AppTheme

fun main() = application {
    val windowState = rememberWindowState(size = DpSize(1200.dp, 800.dp))
    Window(onCloseRequest = ::exitApplication, state = windowState, title = "Melvero") {
        // Remembered so the proxy, and the session store set up with it, are created once per
        // window and before App first composes.
        val proxy = remember {
            DesktopNativeProxy(window, windowState).also { proxy ->
                // The sign-in session is kept in the OS's secure storage, so a restart finds the
                // user signed in.
                Firebase.auth.sessionStore = object : SessionStore {
                    // All three operations use the same key and the detected OS, so the next get
                    // finds a saved session again.
                    override fun get(): String? = SecureStorage.get("session", proxy.os)
                    override fun set(value: String) = SecureStorage.set("session", value, proxy.os)
                    override fun delete() = SecureStorage.delete("session", proxy.os)
                }
            }
        }
        AppTheme(useDarkTheme = isSystemInDarkTheme()) {
            Column(Modifier.fillMaxSize()) {
                // TitleBar sits in a fixed 48dp full-width strip, and App is laid out below it.
                Surface(Modifier.fillMaxWidth().height(48.dp)) {
                    TitleBar()
                }
                App(proxy)
            }
        }
    }
}
