/*
 * Click callback that opens details for the task it was built with.
 */
package screens.board

import data.Task

class TaskDetailsClick(private val showTaskDetails: (Task) -> Unit, private val task: Task) : () -> Unit {
    override fun invoke() {
        showTaskDetails(task)
    }
}
