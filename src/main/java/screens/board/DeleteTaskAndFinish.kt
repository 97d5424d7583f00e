/*
 * Suspends to delete the task, then calls onFinish once deletion returns.
 */
package screens.board

import data.Task
import unnamed.AppData

suspend fun deleteTaskAndFinish(task: Task, onFinish: () -> Unit) {
    AppData.taskData.delete(task)
    onFinish()
}
