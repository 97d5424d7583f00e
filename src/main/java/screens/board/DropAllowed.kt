/*
 * Predicate for whether a dragged task may drop onto this task: the teams must match, and entering
 * the team's done section requires no unfinished dependencies.
 */
package screens.board

import data.Task

import unnamed.AppData
import unnamed.TaskManager

class DropAllowed(
    private val task: Task,
    private val laneSection: LaneSection
) : (Task) -> Boolean {
    override fun invoke(dataToDrop: Task): Boolean {
        return dataToDrop.team == task.team &&
                (AppData.teamData.getById(dataToDrop.team)!!.doneSection != laneSection.section ||
                        !TaskManager.hasUnfinishedDependencies(dataToDrop))
    }
}
