/*
 * Propagates renames of a team's tags and tag values, updating task data first and then the
 * matching tag configuration or value details store.
 */
package unnamed

object TagManager {
    suspend fun changeTagName(oldName: String, newName: String, team: String) {
        AppData.taskData.changeTagName(oldName, newName, team)
        AppData.tagConfigData.changeTagName(oldName, newName, team)
    }

    suspend fun changeTagValue(oldValue: String, newValue: String, team: String) {
        AppData.taskData.changeValueName(oldValue, newValue, team)
        AppData.tagValueDetailsData.changeValueName(oldValue, newValue, team)
    }
}
