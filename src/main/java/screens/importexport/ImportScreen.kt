/*
 * Lets the user pick an export file and imports its tasks and tag value details into the stores
 * held by AppData. Choosing a file starts a coroutine on the default dispatcher, handing it the
 * `waiting` and `errorMsg` states that the screen renders. The `import` function decodes the JSON,
 * checks every team, section, assignee and comment author with `validateData`, and writes nothing
 * if a check fails. It then makes two passes over the teams: the first assigns an ID to each task,
 * and the second builds each task's links and writes everything at the end.
 */
package screens.importexport

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

import components.ActionButton
import components.ButtonRow
import components.ErrorMessage
import components.ExplainBlock

import data.TagFieldValue
import data.TagValueDetails
import data.Task
import data.Team

import io.github.vinceglb.filekit.compose.rememberFilePickerLauncher

import java.io.File
import java.io.FileInputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream

import unnamed.AppData

@Composable
fun ImportScreen() {
	// Passed to ButtonRow as its first argument, with the import button inside.
	val waiting = remember { mutableStateOf(false) }
	val errorMsg = remember { mutableStateOf<String?>(null) }

	val launcher = rememberFilePickerLauncher { file ->
		if (file != null) {
			// The work runs off the UI thread, and this scope is not tied to the composition.
			CoroutineScope(Dispatchers.Default).launch {
				runImport(file, waiting, errorMsg)
			}
		}
	}

	Column(verticalArrangement = Arrangement.spacedBy(20.dp)) {
		errorMsg.value?.let {
			ErrorMessage(it)
		}

		ExplainBlock("Click Import to choose a file and import it.")
		ExplainBlock("The file format should be the same as an export.  You can create an export to get an example.")
		ButtonRow(waiting.value, Arrangement.Start) {
			ActionButton("Import", onClick = {
				launcher.launch()
			})
		}
	}
}

// Returns null on success, and an error string on failure.
internal suspend fun `import`(file: File): String? {
	// Keys in the file that ExportData lacks are skipped instead of failing the decode.
	val json = Json {
		ignoreUnknownKeys = true
	}
	val importData = FileInputStream(file).use { json.decodeFromStream<ExportData>(it) }

	// Validate usernames and team names.
	val userIdsByName = buildMap {
		for (user in AppData.relUserData.items) {
			this[user.name] = user.id
		}
	}
	val teamsByName = buildMap {
		for (team in AppData.teamData.items) {
			this[team.name] = team
		}
	}
	// Returns the first validation message, before any ID is generated or any data is written.
	validateData(importData, AppData.user.name, userIdsByName, teamsByName)?.let { return it }

	// At this point, we're finally ready to import data.
	val queueTasks = mutableListOf<Task>()
	val taskDataProvider = AppData.taskData
	val valueDetails = mutableListOf<TagValueDetails>()

	// First pass, where we generate all the necessary task IDs.
	val taskIdsByNameTeam = buildMap {
		for (teamExport in importData.teams) {
			// Unknown teams were already rejected by `validateData`, so this lookup finds a team.
			val team = teamsByName[teamExport.name]!!
			for (sectionExport in teamExport.sections) {
				for (taskExport in sectionExport.tasks) {
					// The key joins the task name and team ID, so blockers resolve only inside the
					// same team. Two tasks with the same name in one team share one key, and the
					// later one's ID replaces the earlier.
					this[taskExport.name + team.id] = taskDataProvider.generateId()
				}
			}
		}
	}

	// Second pass, where we actually fill in the data.
	for (teamExport in importData.teams) {
		val team = teamsByName[teamExport.name]!!

		for (sectionExport in teamExport.sections) {
			// With tasks [A, B, C], the loop visits C, B, A. C has no previous task, B points to C
			// and A points to B. The index restarts for each section, so the links never cross
			// sections.
			for ((index, taskExport) in sectionExport.tasks.reversed().withIndex()) {
				val taskId = taskIdsByNameTeam[taskExport.name + team.id]!!
				// Validation also accepts the current user's own name when it is not in the map,
				// and that name falls back to the current user's ID here.
				val assignedToId = userIdsByName[taskExport.assignedTo] ?: AppData.user.id
				val prevTask = if (index == 0) null else queueTasks.last().id
				val start = taskExport.startDate
				val end = taskExport.endDate
				val tags = taskExport.tags
				val comments = taskExport.comments.map { comment ->
					comment.copy(
						author = userIdsByName[comment.author] ?: AppData.user.id
					)
				}
				// Blocker names with no task in this team are dropped without an error.
				val blockers = taskExport.blockers.mapNotNull { blockerName ->
					taskIdsByNameTeam[blockerName + team.id]
				}
				val checklistItems = taskExport.checklistItems

				queueTasks += Task(taskId, taskExport.name, taskExport.description, team.id, assignedToId, sectionExport.name, prevTask, start, end, tags, comments, blockers, checklistItems, Clock.System.now().toEpochMilliseconds())
			}
		}

		// A missing `fieldValues` becomes an empty list.
		for (detailsExport in teamExport.tagValueDetails) {
			valueDetails += TagValueDetails(
				team = team.id,
				value = detailsExport.value,
				fieldValues = detailsExport.fieldValues
					?.entries
					?.map { TagFieldValue(it.key, it.value) }
					?: listOf(),
			)
		}
	}

	// Write the data.
	taskDataProvider.create(queueTasks)
	AppData.tagValueDetailsData.create(valueDetails)
	return null
}

/**
 * Returns a message naming the first unknown team, section, assignee or comment author, or null if
 * all are known.
 */
private fun validateData(
	data: ExportData,
	userName: String,
	userIdsByName: Map<String, String>,
	teamsByName: Map<String, Team>,
): String? {
	for (teamExport in data.teams) {
		val team = teamsByName[teamExport.name] ?: return "Unknown team ${teamExport.name}"
		for (sectionExport in teamExport.sections) {
			if (sectionExport.name !in team.sections) {
				return "Unknown section ${sectionExport.name} on team ${team.name}"
			}
			for (taskExport in sectionExport.tasks) {
				if (taskExport.assignedTo != userName && userIdsByName[taskExport.assignedTo] == null) {
					return "Unknown user ${taskExport.assignedTo} on task ${taskExport.name}"
				}
				for (comment in taskExport.comments) {
					if (comment.author != userName && userIdsByName[comment.author] == null) {
						return "Unknown comment author ${comment.author} on task ${taskExport.name}"
					}
				}
			}
		}
	}
	return null
}
