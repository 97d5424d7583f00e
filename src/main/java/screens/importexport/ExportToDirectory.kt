/*
 * Exports the directory's file with the current filter while waiting is true, and on an Exception
 * shows a generic message and logs it.
 */
package screens.importexport

import androidx.compose.runtime.MutableState

import data.TaskFilter

import io.github.vinceglb.filekit.core.PlatformDirectory

import unnamed.Logger

suspend fun exportToDirectory(
    directory: PlatformDirectory,
    waiting: MutableState<Boolean>,
    filter: MutableState<TaskFilter>,
    errorMsg: MutableState<String>
){
    try {
        waiting.value = true
        export(directory.file, filter.value)
    } catch (e: Exception) {
        errorMsg.value = "Unable to export due to an unexpected problem."
        Logger.error("Problem with export", e)
    } finally {
        // Being in finally, waiting is cleared after both success and failure.
        waiting.value = false
    }
}
