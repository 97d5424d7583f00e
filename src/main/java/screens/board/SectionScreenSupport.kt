/*
 * Helpers for a board screen that shows tasks grouped into named sections (lanes). buildSections
 * merges every selected team's section list into one ordered lane list.
 * getSectionTasksAndHeadersForAllSections then flattens it into header rows, each followed by that
 * lane's tasks. getSectionTasks rebuilds each team's order from the tasks' next links and starts
 * an asynchronous repair when a chain is broken. The column-name and column-ratio builders return
 * parallel lists in the same order (name, standard fields, tags, trailing column), and tag values
 * are resolved through the shared AppData stores.
 */
package screens.board

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import components.DragDirection
import data.EndDateComparator
import data.StandardField
import data.StartDateComparator
import data.Task
import data.TaskFilter
import data.TaskMoveCanceledException
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import search.Search
import unnamed.AppData

const val BASE_TASK_COLUMN_COUNT: Int = 5

/**
 * Iterate over task tags and perform an action on each value that might be displayed as a tag.
 *  @param task The task
 *  @param tagDisplayConfigs The list of tag display configs
 *  @param action A function that will be called on each task value with the index of the configuration
 * and the value, for displaying the details or updating statistics
 */
fun iterateTaskTags(
    task: Task,
    tagDisplayConfigs: List<RuntimeTagDisplayConfig>,
    action: (index: Int, value: String) -> Unit
) {
    // The index passed to action is the config's position, so callers can index per-config storage
    // with it. Only the first tag whose name matches a config is used; return@forEachIndexed skips
    // to the next config.
    tagDisplayConfigs.forEachIndexed { tagIndex, tagDisplayConfig ->
        task.tags.forEach { taskTag ->
            if (taskTag.name == tagDisplayConfig.name){
                // With a field set, the reported value comes from the tag value's details for the
                // task's team, not from the tag itself. A null tag value or a missing field
                // reports nothing, but the search for that config still ends.
                if (tagDisplayConfig.field != null) {
                    taskTag.value?.let { tagValue ->
                        val tagValueDetails = AppData.tagValueDetailsData.getByValueOrNew(tagValue, task.team)
                        tagValueDetails.getFieldValueByName(tagDisplayConfig.field)?.value?.let { value ->
                            action(tagIndex, value)
                        }
                    }
                } else {
                    taskTag.value?.let {  value ->
                        action(tagIndex, value)
                    }
                }
                // stop checking tags for this task once we have a match for this config
                return@forEachIndexed
            }
        }
    }
}

/**
 * Yields 2 + stdFields.size + tagDisplayConfigs.size names, the same count and order as
 * buildColumnRatiosForSectionTasks. A config without a display name gets an empty header.
 */
fun buildColumnNames(
    stdFields: List<StandardField>,
    tagDisplayConfigs: List<RuntimeTagDisplayConfig>
): List<String> {
    val columnNames = mutableListOf("Name")
    stdFields.forEach { columnNames.add(StandardField.prettyName(it)) }
    columnNames.addAll(tagDisplayConfigs.map { it.displayName ?: "" })
    columnNames.add("")
    return columnNames.toList()
}
fun buildColumnRatiosForSectionTasks(
    sectionTasks: List<SectionTask>,
    stdFields: List<StandardField>,
    teams: List<String>, // for filtering the list
    tagDisplayConfigs: List<RuntimeTagDisplayConfig>
): List<Float> {
    // One length list per tag config, filled through the config index that iterateTaskTags passes.
    val tagLengths = MutableList(tagDisplayConfigs.size) { mutableListOf<Int>() }
    val nameLengths = mutableListOf<Int>()
    for (sectionTask in sectionTasks) {
        // Header rows carry no task and are skipped.
        sectionTask.task?.let { task ->
            nameLengths.add(task.name.length)
            iterateTaskTags(task, tagDisplayConfigs) { i, value ->
                    tagLengths[i].add(value.length)
            }
        }
    }
    if (nameLengths.isEmpty()) {
        // With no tasks, every column gets an equal weight of 1 instead of a length-based ratio:
        // the name, each standard field, each tag and the trailing column, as in buildColumnNames.
        return MutableList(2 + stdFields.size + tagLengths.size) { 1f }
    }
    val fields = mutableListOf<Int>()
    // Uses the 75th-percentile length, so one very long name does not widen the column. For sorted
    // lengths [3, 5, 8, 20], (4 * 0.75).toInt() = 3 picks 20; the index is always below count for
    // a non-empty list.
    fields.add(nameLengths.sorted()[(nameLengths.count() * 0.75).toInt()])
    stdFields.forEach { field ->
        when (field) {
            // User and date columns get fixed widths, whatever the data.
            StandardField.USER -> fields.add(4)
            StandardField.TEAM -> {
                // Team width comes from the filtered teams when there are any (unknown ids are
                // ignored), otherwise from all teams.
                val teamLengths = mutableListOf<Int>()
                if (teams.isNotEmpty()) {
                    teams.forEach {
                        AppData.teamData.getById(it)?.let { team ->
                            teamLengths.add(team.name.length)
                        }
                    }
                } else {
                    AppData.teamData.items.forEach { team ->
                        teamLengths.add(team.name.length)
                    }
                }
                // No known team gets the default width of 10, like a tag column with no values.
                fields.add(if (teamLengths.isEmpty()) 10 else teamLengths.sorted()[(teamLengths.count() * 0.75).toInt()])
            }

            StandardField.START_DATE -> fields.add(9)
            StandardField.END_DATE -> fields.add(9)
        }
    }
    // A tag config with no values in any task falls back to a width of 10.
    fields.addAll(tagLengths.map {
        if (it.isEmpty()) 10 else
        it.sorted()[(it.count() * 0.75).toInt()]
    })
    // The trailing column has a fixed width of 4, matching the empty last name from
    // buildColumnNames.
    fields.add(4)

    var totalLength = 0f
    for (size in fields) {
        totalLength += size
    }
    // Weights are normalized to sum to 1. With fields [20, 4, 9, 10, 4] the total is 47, so the
    // name column gets 20/47 ≈ 0.43. The total cannot be zero because the trailing 4 is always
    // present.
    return fields.map { it / totalLength }
}

@Composable
fun TaskTags(
    task: Task,
    tagDisplayConfigs: List<RuntimeTagDisplayConfig>,
    showEmpties: Boolean = false,
    tagView: @Composable (idx: Int, name: String?, value: String?, color: Color) -> Unit
) {
    // idx counts emitted views, not config positions, so it differs from iterateTaskTags' index
    // whenever a config emits nothing.
    var idx = 0
    tagDisplayConfigs.forEach { tagDisplayConfig ->
        for (taskTag in task.tags) {
            // A matching tag ends the work for this config via return@forEach, so the showEmpties
            // placeholder at the end of the loop is not emitted again.
            if (taskTag.name == tagDisplayConfig.name) {
                if (tagDisplayConfig.field != null) {
                    val details = if (taskTag.value != null) {
                        AppData.tagValueDetailsData.getByValueOrNew(taskTag.value!!, task.team)
                    } else {
                        null
                    }
                    // details is null only when the tag has no value. With details present,
                    // tagView can still receive a null value (missing field) even when showEmpties
                    // is false.
                    if (details != null) {
                        val value = details.getFieldValueByName(
                            tagDisplayConfig.field
                        )?.value
                        tagView(idx++, tagDisplayConfig.displayName, value, tagDisplayConfig.color ?: Color.Unspecified)
                        return@forEach
                    }
                    if (showEmpties) {
                        tagView(idx++, tagDisplayConfig.displayName, null, tagDisplayConfig.color ?: Color.Unspecified)
                        return@forEach
                    }
                } else {
                    tagView(idx++, tagDisplayConfig.displayName, taskTag.value, tagDisplayConfig.color  ?: Color.Unspecified)
                    return@forEach
                }
            }
        }
        // Reached when no tag matched, or when a field-based tag had no value and showEmpties is
        // false.
        if (showEmpties)
            tagView(idx++, tagDisplayConfig.displayName, null, tagDisplayConfig.color ?: Color.Unspecified)
    }
}

/**
 * Converts stored configs to runtime ones. An RGB hex such as "00ff00" becomes "ff00ff00", parsed
 * base 16 into an opaque ARGB value; a non-hex string makes toLong throw NumberFormatException.
 */
fun buildDisplayTagList(filter: TaskFilter): List<RuntimeTagDisplayConfig> {
    val list: MutableList<RuntimeTagDisplayConfig> = mutableListOf()
    if (filter.tagDisplayConfigs.isNotEmpty()){
        filter.tagDisplayConfigs.forEach {
            val fullName = it.buildFullName()
            val itColor = if (it.color != null){
                // the stored color is RGB hex, prefix it with an opaque alpha
                Color("ff${it.color}".lowercase().toLong(16))
            } else null
            list.add(
                RuntimeTagDisplayConfig(
                    name = it.name,
                    field = it.field,
                    displayName =  fullName,
                    color = itColor
                )
            )
        }
    }
    return list.toList()
}

/**
 * Appending uses as anchor the team's task in the target section whose next is null in tasks.
 * Moving to the top asks taskData for the section's first task instead. Dropping a task onto
 * itself throws TaskMoveCanceledException before anything changes. The update runs in a coroutine,
 * so this returns before it is applied.
 */
fun moveTaskToSection(task: Task, section: String, tasks: List<Task>, toTop: Boolean) {
    val moveAfter = if (!toTop)
        tasks.firstOrNull { it.team == task.team && it.section == section && it.next == null }
    else AppData.taskData.findFirstInTeamSection(task.team, section)
    if (moveAfter != null && task.id == moveAfter.id){
        throw TaskMoveCanceledException()
    }
    MainScope().launch {
        AppData.taskData.update(AppData.taskData.moveTask(task, moveAfter, toTop, section, tasks))
    }
}

fun buildSections(filter: TaskFilter): List<LaneSection> {
    val sections = mutableMapOf<String, SectionScore>()
    val teams = if (filter.teams.isEmpty()) AppData.teamData.items else filter.teams.mapNotNull { AppData.teamData.getById(it) }
    val allSections = filter.sections.isEmpty()
    teams.forEach { team ->
        val lastIdx = team.sections.count() - 1
        team.sections.forEachIndexed { idx, section ->
            if (allSections || filter.sections.contains(section)) {
                var sectionScore = sections[section]
                if (sectionScore == null) {
                    sectionScore = SectionScore(LaneSection(section), idx)
                    sections[section] = sectionScore
                } else {
                    // for cases where there are multiple section with the same name and only the higher score should be used
                    if (idx > sectionScore.score)
                        sectionScore.score = idx
                }
                // Records each team's following section for this lane, even if the filter excludes
                // it; a team's last section gets no entry.
                if (idx < lastIdx) {
                    sectionScore.section.teamNextSections[team.id] = team.sections[idx+1]
                }
            }
        }
    }
    return sections.values.sortedBy { it.score }.map { it.section }
}

fun getSectionTasksAndHeadersForAllSections(
    allTasks: List<Task>,
    sections: List<LaneSection>,
    sectionsClosed: Map<String, Boolean>,
    filter: TaskFilter,
    search: Search,
    filterSearch: Search,
    onChainFix: () -> Unit
): List<SectionTask> {
    // Each lane contributes a header row (no task) before its tasks. sectionsClosed must hold
    // every lane's name, or the !! throws.
    val result = mutableListOf<SectionTask>()
    sections.forEach { lane ->
        result.add(SectionTask(lane))
        if (!sectionsClosed[lane.section]!!) {
            val sectionTasks =
                getSectionTasks(allTasks, lane, filter, search, filterSearch, onChainFix)
            result.addAll(sectionTasks.map { SectionTask(lane, it) })
        }
    }
    return result
}

/**
 * Get tasks for a section
 */
fun getSectionTasks(
    allTasks: List<Task>,
    section: LaneSection,
    filter: TaskFilter,
    search: Search,
    filterSearch: Search,
    onChainFix: () -> Unit
): List<Task> {
    val sectionTasks = allTasks.filter { it.section == section.section }
    if (sectionTasks.isEmpty()) {
        return sectionTasks
    }
    // Within a team, tasks form a singly linked list through next ids, so each team is ordered
    // separately and results are appended team by team.
    val teamOrderedTasks = sectionTasks.groupBy { it.team }
    val orderedSectionTasks = mutableListOf<Task>()
    teamOrderedTasks.forEach { (_, list) ->
        // ensure ordering  is correct
        var lastTask: Task? = null
        val taskMapping: MutableMap<String, Task> = mutableMapOf()
        // taskMapping maps a next id to the task pointing at it, which is its predecessor. A task
        // with no next is the tail; with several tails, the last one seen wins.
        list.forEach { task ->
            task.next?.let { nextId ->
                taskMapping[nextId] = task
            } ?: run { lastTask = task }
        }
        // No tail means the links loop, so this team's tasks are left out of this pass while the
        // repair runs.
        if (lastTask == null) {
            // There's an error in our chain, fix it
            fixChain(list)
            onChainFix()
            return@forEach
        }
        // walk the chain backwards from the last task
        val sortedTasks = mutableListOf<Task>()
        // Walks back from the tail: for A→B→C, mapping {B: A, C: B} gives C, then B, then A, each
        // inserted at the front, giving [A, B, C].
        var curTask: Task? = lastTask
        do {
            sortedTasks.add(0, curTask!!)
            curTask = taskMapping[curTask.id]
        } while (curTask != null)

        // A walk that does not reach every task (extra tails, or links into other sections) is
        // treated as broken, just like having no tail.
        if (sortedTasks.size != list.size) {
            fixChain(list)
            onChainFix()
            return@forEach
        }
        // Filtering happens after ordering, so the remaining tasks keep their chain order.
        orderedSectionTasks.addAll(filterTasksBeyondTeam(sortedTasks, filter, search, filterSearch, ))
    }
    // A date sort replaces chain order across all teams in the section.
    return when (section.sortByDate) {
        LaneSection.DateSortType.START -> orderedSectionTasks.sortedWith(StartDateComparator())
        LaneSection.DateSortType.END -> orderedSectionTasks.sortedWith(EndDateComparator())
        else -> orderedSectionTasks
    }
}
/**
 * Fire-and-forget; the caller learns of it only through onChainFix.
 */
private fun fixChain(tasks: List<Task>) {
    MainScope().launch {
        TaskChainFixer().attemptChainFix(tasks)
    }
}

/**
 * An empty assignedUsers means no user restriction. filterSearch narrows the list first, then
 * search.
 */
private fun filterTasksBeyondTeam(tasks: List<Task>, filter: TaskFilter, search: Search, filterSearch: Search): List<Task> {
        return search.find(filterSearch.find(tasks
            .filter {
            filter.assignedUsers.isEmpty() || filter.assignedUsers.contains(
                it.assignedTo
            )
        }))
    }
@Composable
fun DragFiller(
    dragHeight: Dp,
    tightDragDirection: DragDirection,
    listIndex: Int,
    listState: LazyListState
) {
    Card(
        modifier = Modifier
            .height(dragHeight)
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 4.dp),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.6f)
        )
    ) {
        Text(" ")
        if (listState.layoutInfo.visibleItemsInfo.isNotEmpty()) {
            val firstIndex = listState.layoutInfo.visibleItemsInfo.first().index
            val lastIndex = listState.layoutInfo.visibleItemsInfo.last().index
            // When the placeholder is at or past the last visible item, the list scrolls forward;
            // it does the same one item earlier if the drag is tight toward the bottom. The same
            // rule scrolls backward at the top. LaunchedEffect(Unit) runs once each time its
            // branch enters the composition.
            if (listIndex >= lastIndex || (listIndex == lastIndex - 1 && tightDragDirection == DragDirection.BOTTOM)) {
                if (listState.canScrollForward)
                    LaunchedEffect(Unit) { scrollToNextItem(listState, firstIndex) }
            } else if (listIndex <= firstIndex || (listIndex == firstIndex + 1 && tightDragDirection == DragDirection.TOP)){
                if (listState.canScrollBackward)
                    LaunchedEffect(Unit) { scrollToPreviousItem(listState, firstIndex)}
            }
        }
    }
}
