/*
 * Accepts a dragged task only if it is from this task's team, and into the team's done section
 * only when it has no unfinished dependencies.
 */
package screens.board

import data.Task
import unnamed.AppData
import unnamed.TaskManager

internal class DropTargetFilter(
    private val task: Task,
    private val section: LaneSection
) : (Task) -> Boolean {

    override fun invoke(dataToDrop: Task): Boolean {

        if (dataToDrop.team != task.team)
            return false

        val team = AppData.teamData.getById(dataToDrop.team)!!

        return team.doneSection != section.section
                || !TaskManager.hasUnfinishedDependencies(dataToDrop)
    }
}
