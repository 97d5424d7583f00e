/*
 * Repairs a task chain in which each task's next holds the following task's id. heavyOrderTasks
 * sorts the tasks into chain order, then neighbours are relinked and only the changed tasks are
 * saved.
 */
package screens.board

import data.Task

import unnamed.AppData

class TaskChainFixer {
    suspend fun attemptChainFix(tasks: List<Task>) {
        println("Attempt to fix ${tasks.size} task chain")

        val ordered = arrayListOf<Task>()
        val updates = arrayListOf<Task>()

        heavyOrderTasks(tasks, ordered)

        if (ordered.size > 1) {
            for (i in 1 until ordered.size)
                // For example, two null-next tasks ordered [X, Y] produce a copy of X that points
                // at Y.
                if (ordered[i - 1].next != ordered[i].id)
                    updates += ordered[i - 1].copy(next = ordered[i].id)
        }

        val last = ordered.last()
        if (last.next != null)
            updates += last.copy(next = null)

        println("Updates:")
        updates.forEach { println("   ${it.section} - ${it.name} will point to ${it.next}") }

        AppData.taskData.update(updates)
    }

    private fun heavyOrderTasks(tasks: List<Task>, ordered: MutableList<Task>) {
        val unmatched = arrayListOf<Task>()

        tasks.forEach { task ->
            if (task.next == null) ordered += task
            else {
                // Each task is inserted before its successor; a task whose successor isn't placed
                // yet waits for a later pass.
                val i = ordered.indexOfFirst { it.id == task.next }
                if (i != -1) ordered.add(i, task)
                else unmatched += task
            }
        }

        if (unmatched.isNotEmpty()) {
            // Nothing was placed this pass, so the leftovers are appended as they are to end the
            // recursion.
            if (unmatched.size == tasks.size) ordered += unmatched
            else heavyOrderTasks(unmatched, ordered)
        }
    }
}
