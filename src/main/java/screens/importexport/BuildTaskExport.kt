/*
 * Converts a task into its export form, replacing user ids with names from userData and blocker
 * references with task names from taskData, while other fields are copied across as they are.
 */
package screens.importexport

import data.Comment
import data.RelatedUserData
import data.Task
import data.TaskSync

fun buildTaskExport(task: Task, taskData: TaskSync, userData: RelatedUserData): TaskExport{
    // Each comment keeps its other fields, and only author becomes the resolved user name.
    val commentExport = task.comments.map(){
        it.copy(
            author=userData.getNameById(it.author)
        )
    }
    val blockerExport = task.blockers.map{taskData.getNameById(it)}
    return TaskExport(
        name = task.name,
        description = task.description,
        assignedTo = userData.getNameById(task.assignedTo),
        startDate = task.startDate,
        endDate = task.endDate,
        tags = task.tags,
        comments = commentExport,
        blockers = blockerExport,
        checklistItems = task.checklistItems,
        createDate = task.createDate
    )
}
