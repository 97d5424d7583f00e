/*
 * Holds a saved task filter, serialized under short key names; filterTasks first narrows tasks by
 * the optional search text, then keeps those passing the team and section checks in matchesTask.
 */
package data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import search.Search

@Serializable
data class TaskFilter(
    @Transient override var id: String = "",
    @SerialName("n") override var name: String,
    @SerialName("d") var description: String? = null,
    @SerialName("o") var owner: String,
    @SerialName("t") var teams: List<String> = listOf(),
    @SerialName("s") var sections: List<String> = listOf(),
    @SerialName("a") var assignedUsers: List<String> = listOf(),
    @SerialName("sr") var search: String? = null,
    var standardFields: List<StandardField> = listOf(),
    @SerialName("ct") var tagDisplayConfigs: List<TagDisplayConfig> = listOf(),
    @SerialName("v") var view: BoardView = BoardView.SWIMLANE,
    @SerialName("vw") var viewSize: ViewSize? = null,
    @Transient var modified: Boolean = false
) : Identifiable, IdNamed {

    fun filterTasks(tasks: List<Task>): List<Task> {
        // With no search text, the whole list goes straight to the team and section filter.
        return (search?.let { Search(it).find(tasks) } ?: tasks)
            .filter { task -> matchesTask(task) }
    }

    fun matchesTask(task: Task): Boolean {
        // An empty list places no limit on team; for example, teams ["a"] rejects a task whose
        // team is "b".
        if (teams.isNotEmpty() && !teams.contains(task.team)) {
            return false
        }
        if (sections.isNotEmpty() && !sections.contains(task.section)) {
            return false
        }
        return true
    }
}
