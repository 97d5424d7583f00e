/*
 * Click handler object that opens the details of the note's task.
 */
package screens.board

import data.Task

internal class NotesViewItemClick(
    private val showTaskDetails: (Task) -> Unit,
    private val note: TaskComment,
) : () -> Unit {
    override fun invoke() {
        showTaskDetails(note.task)
    }
}
