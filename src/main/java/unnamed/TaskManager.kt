/*
 * Measures how far a task's blockers are from done. A blocker counts as unfinished when its
 * section differs from its team's done section.
 */
package unnamed

import data.Task

object TaskManager {
    /**
     * Returns the resolvable blocker count and the unfinished fraction, for example 4 blockers
     * with 1 unfinished give (4, 0.25f).
     */
    fun remainingDependencyWork(task: Task) : Pair<Int, Float> {
        // Blocker ids with no task are dropped; no resolvable blockers give (0, 0f).
        return task.blockers
            .mapNotNull { AppData.taskData.getById(it) }
            .takeIf { it.isNotEmpty() }
            ?.let { blockers ->
                Pair(
                    blockers.size,
                    blockers.count { AppData.teamData.getById(it.team)!!.doneSection != it.section }.toFloat() / blockers.size
                )
            }
            ?: Pair(0, 0f)
    }

    /**
     * True only if some resolvable blocker is unfinished, and false when there are no blockers or
     * none resolve.
     */
    fun hasUnfinishedDependencies(task: Task) : Boolean {
        return task.blockers
            .takeIf { it.isNotEmpty() }
            ?.mapNotNull { AppData.taskData.getById(it) }
            ?.any { AppData.teamData.getById(it.team)!!.doneSection != it.section }
            ?: false
    }
}
