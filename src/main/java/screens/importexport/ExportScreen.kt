package screens.importexport

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.dp

import components.ActionButton
import components.ButtonRow
import components.ErrorMessage
import components.ExplainBlock
import components.LeftLabeledItem
import components.SelectionList

import data.Task
import data.TaskFilter

import io.github.vinceglb.filekit.compose.rememberDirectoryPickerLauncher

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToStream

import unnamed.AppData

@Composable
fun ExportScreen() {
    // available filters, starting with one matching all data
    val filtersState = remember { mutableStateOf(mutableListOf(TaskFilter(
        name = "All Data",
        owner = AppData.user.id)).apply { addAll(AppData.filterData.items) })
    }
    // Defaults to the "All Data" entry, which is always first.
    val filterState = remember { mutableStateOf(filtersState.value[0]) }

    val waitingState = remember { mutableStateOf(false) }
    val errorMsgState = remember { mutableStateOf<String?>(null)}

    // get a directory picker
    val dirPicker = rememberDirectoryPickerLauncher() { dir ->
        if (dir == null) {
            return@rememberDirectoryPickerLauncher
        }
        // The picker callback is not a coroutine, so the export runs on a background scope; any
        // failure's message is shown instead of crashing the screen.
        CoroutineScope(Dispatchers.Default).launch {
            waitingState.value = true
            errorMsgState.value = null
            try {
                export(dir.file, filterState.value)
            } catch (e: Exception) {
                errorMsgState.value = e.message ?: "Unable to export"
            }
            // Reset after both success and failure so the button row stops waiting.
            waitingState.value = false
        }
    }

    Column (verticalArrangement = Arrangement.spacedBy(20.dp)) {
        // error message
        errorMsgState.value?.let { errorMsg ->
            ErrorMessage(errorMsg)
        }

        // message
        ExplainBlock("Choose a filter and click Export to choose a location and export all the matching tasks and related data")

        // filter
        LeftLabeledItem(label = "Filter") {
            SelectionList(
                items = filtersState.value,
                selected = filterState.value,
                getValue = { filter: TaskFilter -> filter.name },
                onChange = { filter: TaskFilter -> filterState.value = filter }
            )
        }

        // export button
        ButtonRow(waitingState.value, Arrangement.Start) {
            ActionButton(
                label = "Export",
                onClick = { dirPicker.launch() }
            )
        }
    }
}

/**
 * Exports the relevant data to a melvero export json file in the passed directory.
 */
internal suspend fun export(dir: File, filter: TaskFilter) {
    // choose filename
    var filename = "melvero-export.json"
    // Never overwrite an export: if the name is taken, try melvero-export-2.json,
    // melvero-export-3.json and so on until a free name is found.
    var file = File(dir, filename)
    if (file.exists()) {
        var index = 2
        do {
            filename = "melvero-export-${index++}.json"
            file = File(dir, filename)
        } while (file.exists())
    }

    // get list of matching tasks
    val hasFilter = filter.id != ""
    val allTasks = filter.filterTasks(AppData.taskData.items)

    val exportDataMap = buildTeamExportMap(allTasks)

    // get all related tag value details
    val includedTeamValueDetails = if (hasFilter) {
        // With a filter, keep a detail if some exported task of its team has no tags or carries
        // its value.
        AppData.tagValueDetailsData.items.filter {
            allTasks.any { task ->
                task.team == it.team && (task.tags.isEmpty() || task.tags.any { taskTag -> taskTag.value == it.value })
            }
        }
    } else AppData.tagValueDetailsData.items
    for (valueDetails in includedTeamValueDetails) {
        // The map only has teams that own at least one matching task; details of a team without
        // matching tasks are left out with their team.
        exportDataMap[valueDetails.team]?.tagValueDetails?.add(TagValueDetailsExport.fromTagValueDetails(valueDetails))
    }

    // transform to list
    val exportDataTeams = ExportData(exportDataMap.values.toList())

    // create file
    withContext(Dispatchers.IO) {
        file.createNewFile()
    }

    val json = Json {
        // Values equal to their defaults are left out of the file.
        encodeDefaults = false
    }

    // export all
    file.outputStream().use { stream ->
        json.encodeToStream(ExportData.serializer(), exportDataTeams, stream)
    }
}

private fun buildTeamExportMap(tasks: List<Task>): Map<String, TeamExport> =
    // iterate over all tasks
    tasks.fold(mutableMapOf<String, TeamExport>()) { teamMap, task ->

        // get or insert team exports for this task
        val teamExport = teamMap.getOrPut(task.team) {
            // Every task's team must exist in the team data, otherwise this throws.
            val team = AppData.teamData.getById(task.team)!!
            val sectionsByName = LinkedHashMap<String, SectionExport>()
            val sections = mutableListOf<SectionExport>()
            for (section in team.sections) {
                val sectionExport = SectionExport(section)
                sectionsByName[section] = sectionExport
                sections.add(sectionExport)
            }
            TeamExport(team.name, sectionsByName, sections)
        }

        // get section export for this task (if one is found, it is part of the filtered tasks, so add it)
        teamExport.sectionsByName[task.section]?.apply {

            // add to its first tasks map
            tasksByNext[task.next] = task
        }

        // return accumulates team map
        teamMap
    }.also {
        it.forEach { (teamId, teamExport) ->
            teamExport.sectionsByName.values.forEach { sectionExport ->
                // every task of the section, so the walk passes over those the filter left out
                val allByNext = AppData.taskData.items.filter { t -> t.team == teamId && t.section == sectionExport.name }.associateBy { t -> t.next }

                // resolve order of tasks (previous, then next references)
                sectionExport.tasks = buildList {
                    // Start from the task whose next is null, the last in the section, then follow
                    // each task's id back to the task that names it as next, adding the matching
                    // ones; reversed() restores first-to-last order.
                    var task = allByNext[null]
                    while (task != null) {
                        if (sectionExport.tasksByNext[task.next]?.id == task.id) add(buildTaskExport(task, AppData.taskData, AppData.relUserData))
                        task = allByNext[task.id]
                    }
                }.reversed()
            }
        }
    }
