/*
 * Runs an import while raising the shared waiting flag, and stores whatever the import returns as
 * errorMsg for the caller's state.
 */
package screens.importexport

import androidx.compose.runtime.MutableState
import io.github.vinceglb.filekit.core.PlatformFile
import unnamed.Logger

/**
 * Convenience function to run the import process and handle any errors.
 */
suspend fun runImport(platformFile: PlatformFile, waiting: MutableState<Boolean>, errorMsg: MutableState<String?>) {
    try {
        waiting.value = true
        // Any earlier message is replaced by this result.
        errorMsg.value = `import`(platformFile.file)
    }
    catch (ex: Exception) {
        errorMsg.value = "Unable to import due to unexpected problem"
        Logger.error("Problem with import", ex)
    }
    finally {
        // This is reset even after a failure, so waiting never stays set.
        waiting.value = false
    }
}
