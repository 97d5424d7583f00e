package support

import androidx.compose.ui.unit.dp
import auth.AuthUserManager
import auth.LoginManager
import data.ViewSize
import dev.gitlive.firebase.firestore.StubStore
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.jsonPrimitive
import unnamed.AppData
import unnamed.AppDataLoadState
import unnamed.AppFocusHandler
import unnamed.NativeProxy
import util.PlatformOs

/**
 * Shared test setup: a fresh stub data file, a NativeProxy for AppData, and sign-up / sign-in through the app's own
 * managers. Call useTempStore() before anything touches the store (each test class runs in its own JVM).
 */
fun useTempStore() {
    // createTempFile only supplies a unique path; the file is deleted so the store starts with no
    // data.
    val file = File.createTempFile("stubs", ".json")
    file.delete()
    // Removes whatever the store writes there when the JVM exits.
    file.deleteOnExit()
    // Must be set before StubStore is first used.
    System.setProperty("stubs.data", file.path)
}

class TestProxy : NativeProxy {
    /**
     * Fixed values, so layout and platform branches match on every machine.
     */
    override val os = PlatformOs.WINDOWS
    override val restartApp: (() -> Unit)? = null

    override fun setDeeplinkHandler(handler: (action: String, path: String) -> Unit) {}
    override fun setUserId(userId: String) {}
    override fun setFocusHandler(handler: AppFocusHandler) {}
    override fun resizeWindow(size: ViewSize?) {}
    override fun getScreenSize() = ViewSize(1280.dp, 800.dp)
}

/** The last code "mailed" to this address (the stand-in also prints it). */
fun lastCode(email: String): String =
    StubStore.get("codes", email.lowercase())!!["c"]!!.jsonPrimitive.content

/** Signs up a new user the way SignupScreen does: initSignup, then the mailed code. */
suspend fun signUp(name: String, email: String, pass: String) {
    AuthUserManager.initSignup(name, email, pass)
    AuthUserManager.verifyEmailAndSignup(name, email, pass, lastCode(email))
}

/** Signs in and waits until AppData has loaded the user and a filter. Log out before signing in someone else. */
suspend fun signInAndLoad(email: String, pass: String) {
    AppData.init(TestProxy())
    LoginManager.loginAndLoadData(email, pass)
    waitUntil {
        // Matching the email stops a user who was loaded earlier from passing the wait.
        AppData.loadState == AppDataLoadState.LOADED && AppData.user.email == email.lowercase() && AppData.curFilter.id.isNotEmpty()
    }
}

suspend fun waitUntil(timeoutMs: Long = 20_000, condition: () -> Boolean) {
    withTimeout(timeoutMs) {
        // Polls every 50 ms; withTimeout throws if the condition is still false when the time runs
        // out.
        while (!condition()) delay(50)
    }
}
