/*
 * Moves a task to its team's next section when called.
 */
package screens.board

import androidx.compose.runtime.snapshots.SnapshotStateList
import data.Task

internal class MoveToNextSectionAction(
    private val task: Task,
    private val nextSection: String?,
    private val tasks: SnapshotStateList<Task>,
) : () -> Unit {
    override fun invoke() {
        // The caller builds this action only when nextSection is non-null, so the !! does not
        // throw on that path.
        moveTaskToSection(task, nextSection!!, tasks, true)
    }
}
