/*
 * Moves a task dropped onto a section header into that section, placed at the top; a null drop
 * does nothing.
 */
package screens.board

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import components.DragDirection
import data.Task
import data.TaskMoveCanceledException

internal class DropTaskOnSection(
    private val item: SectionTask,
    private val tasks: SnapshotStateList<Task>,
    private val forceRender: MutableState<Int>
) : (DragDirection, Task?) -> Unit {
    override fun invoke(direction: DragDirection, droppedData: Task?) {
        droppedData?.let { droppedTask ->
            try {
                moveTaskToSection(
                    task = droppedTask, section = item.section.section, tasks = tasks, toTop = true
                )
            } catch (_: TaskMoveCanceledException) {
                // On a canceled move, bumping this snapshot state makes any composable reading it
                // recompose.
                forceRender.value++
            }
        }
    }
}
