package screens.board

import data.Task
import unnamed.AppData
import unnamed.TaskManager

internal class CanDropTaskInSection(
    private val item: SectionTask
) : (Task) -> Boolean {
    override fun invoke(dataToDrop: Task): Boolean {
        // Throws if the task's team is not in team data; a task must always reference a known
        // team.
        val team = AppData.teamData.getById(dataToDrop.team)!!
        // Tasks may only enter the done section once all their dependencies are finished
        return if (item.section.section == team.doneSection){
            !TaskManager.hasUnfinishedDependencies(dataToDrop)
        } else team.sections.contains(item.section.section)
    }
}
