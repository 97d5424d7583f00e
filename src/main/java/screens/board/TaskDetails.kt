/*
 * Shows a dialog for editing one task: its title, team, assignee, dates, description, checklist,
 * tags, dependencies in both directions, and comments. TaskDetails copies the task into remembered
 * Compose state, and every edit sets modifiedState. Closing the dialog calls save. save builds a
 * new Task with fillTask, creates or updates it through AppData.taskData, then adds or removes
 * this task's id in the blockers of tasks whose "Blocks" entries changed. onFinish runs after that
 * coroutine completes, runs at once when nothing changed, and is not called when the title is
 * empty.
 */
package screens.board

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import components.BasicTextField
import components.ClearIconButton
import components.DialogCard
import components.EditableList
import components.FormSectionHeader
import components.LeftLabeledItem
import components.TopLabeledItem
import data.ChecklistItem
import data.Comment
import data.Tag
import data.Task
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import unnamed.AppData

@Composable
fun TaskDetails(task: Task, showTaskDetails: (Task) -> Unit, onFinish: () -> Unit) {
    // Not remembered, so this is read again on each recomposition. save uses it as the baseline
    // when it works out which tasks gained or lost this task as a blocker.
    val origBlockeds = AppData.taskData.blockedsByTask.get(task.id)?.value ?: emptyList()
    // The states without keys are seeded from task on first composition only, so passing a
    // different task later does not reset them.
    val nameState = remember { mutableStateOf(task.name) }
    val teamIdState = remember { mutableStateOf(task.team) }
    // The user list is computed again whenever the team is changed in the dialog.
    val teamUsersState = remember(teamIdState.value) { mutableStateOf(AppData.relUserData.findIdsByTeam(teamIdState.value)) }
    val assignedToState = remember { mutableStateOf(task.assignedTo) }
    val startDateState = remember { mutableStateOf(task.startDate) }
    val endDateState = remember { mutableStateOf(task.endDate) }
    val descriptionState = remember { mutableStateOf(task.description ?: "") }
    // Sorted newest first because new comments are inserted at index 0. The add button also checks
    // first(), not last().
    val comments = remember { task.comments.sortedByDescending { it.time }.toMutableStateList() }
    val checklistItems = remember { task.checklistItems.toMutableStateList() }
    val tags = remember { task.tags.toMutableStateList() }
    val blockers = remember { task.blockers.toMutableStateList() }
    // A separate copy, so origBlockeds stays unchanged for the diff in save.
    val blockeds = remember { origBlockeds.toMutableStateList() }
    // Gates save: if no edit set it, closing the dialog calls onFinish without writing anything.
    val modifiedState = remember { mutableStateOf(false) }
    val errorMessageState = remember { mutableStateOf<String?>(null) }
    val focusManager = LocalFocusManager.current

    // Passed as the dialog's onClose, so closing the card is the only path that saves.
    val onSave = {
        save(
            onFinish,
            modifiedState,
            nameState,
            errorMessageState,
            task,
            blockeds,
            origBlockeds,
            comments,
            tags,
            blockers,
            checklistItems,
            teamIdState,
            assignedToState,
            startDateState,
            endDateState,
            descriptionState,
        )
    }

    DialogCard(onClose = onSave) {
        Column(Modifier.widthIn(max = 700.dp).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {

            // Non-null only after a save attempt with an empty title.
            errorMessageState.value?.let { Text(it) }
            BasicTextField(
                value = nameState.value,
                label = "Title",
                onValueChange = {
                    modifiedState.value = true
                    nameState.value = it
                },
                onFinish = {
                    focusManager.clearFocus()
                },
                textStyle = LocalTextStyle.current.copy(fontSize = 18.sp)
            )

            LeftLabeledItem("Team") {
                TaskDetailsTeamSelector(teamIdState, modifiedState)
            }

            LeftLabeledItem("Assigned To") {
                TaskDetailsAssignee(teamUsersState, assignedToState, modifiedState)
            }

            LeftLabeledItem("Start Date") {
                TaskDetailsStartDate(startDateState, modifiedState)
            }

            LeftLabeledItem("End Date") {
                TaskDetailsEndDate(endDateState, modifiedState)
            }

            TopLabeledItem("Description") {
                DescriptionField(descriptionState, modifiedState)()
            }

            Column(Modifier.padding(top = 10.dp)) {
                Row {
                    FormSectionHeader("Checklist")
                    ClearIconButton(Icons.Default.Add, description = "Add Checklist Item", onClick = {
                        if (
                            checklistItems.isEmpty() ||
                            checklistItems.last().name.isNotEmpty()
                        ) {
                            modifiedState.value = true
                            checklistItems.add(ChecklistItem(""))
                        }
                    })
                }
                if (checklistItems.isNotEmpty()) {
                    Column {
                        EditableList(
                            checklistItems,
                            { idx, item -> "${item.name}$idx" },
                            { item, idxTo ->
                                modifiedState.value = true
                                // Removing before inserting means idxTo counts positions in the
                                // shortened list. Moving "a" in [a, b, c] to 2 gives [b, c] and
                                // then [b, c, a].
                                checklistItems.remove(item)
                                checklistItems.add(idxTo, item)
                            }
                        ) { i, item ->
                            ChecklistRow(checklistItems, modifiedState)(i, item)
                        }
                    }
                }
            }

            Column(Modifier.padding(top = 10.dp)) {
                Row {
                    FormSectionHeader("Tags")
                    ClearIconButton(Icons.Default.Add, description = "Add Tag", onClick = {
                        if (tags.isEmpty() || tags.last().name.isNotEmpty()) {
                            modifiedState.value = true
                            tags.add(Tag())
                        }
                    })
                }
                if (tags.isNotEmpty()) {
                    Column {
                        EditableList(
                            tags,
                            { idx, tag -> "$tag$idx" },
                            { tag, idxTo ->
                                modifiedState.value = true
                                tags.remove(tag)
                                tags.add(idxTo, tag)
                            }
                        ) { i, tag ->
                            TaskDetailsTagItem(task, tags, modifiedState)(i, tag)
                        }
                    }
                }
            }

            DependencySection(modifiedState, teamIdState, showTaskDetails, "Blocked By", blockers)
            DependencySection(modifiedState, teamIdState, showTaskDetails, "Blocks", blockeds)

            Column(Modifier.padding(top = 10.dp)) {
                Row {
                    FormSectionHeader("Comments")
                    ClearIconButton(Icons.Default.Add, description = "Add Comment", onClick = {
                        if (comments.isEmpty() || comments.first().text.isNotEmpty()) {
                            modifiedState.value = true
                            // The new comment takes the current time and the current user as
                            // author. If its text is left empty, fillTask drops it at save.
                            comments.add(0, Comment(Clock.System.now().toEpochMilliseconds(), AppData.user.id, ""))
                        }
                    })
                }
                if (comments.isNotEmpty()) {
                    Column {
                        // Keying on the size restarts this block whenever a comment is added or
                        // removed. Any state remembered per position is then discarded rather than
                        // shifted onto another comment.
                        key(comments.size) {
                            comments.forEachIndexed { idx, comment ->
                                TaskComment(
                                    Modifier.padding(top = 10.dp),
                                    comment,
                                    comment.author == AppData.user.id,
                                    onSave = { newComment ->
                                        modifiedState.value = true
                                        comments[idx] = newComment
                                    },
                                    onDelete = {
                                        modifiedState.value = true
                                        comments.remove(comment)
                                    },
                                )
                            }
                        }
                    }
                }
            }

            Row(Modifier.fillMaxWidth().padding(top = 10.dp), horizontalArrangement = Arrangement.End) {
                // A new task has an empty id, so only tasks that already exist show a delete
                // button.
                if (task.id.isNotEmpty()) {
                    // Deletion runs in its own coroutine and does not go through save, whatever
                    // the edit state.
                    ClearIconButton(Icons.Default.Delete, "Delete Task", onClick = { MainScope().launch { deleteTaskAndFinish(task, onFinish) } })
                }
            }
        }
    }
}

/**
 * Renders one dependency list of task ids. "Blocked By" uses the task's blockers and "Blocks" uses
 * the tasks this one blocks. An empty string in the list stands for a row whose task has not been
 * chosen yet.
 */
@Composable
private fun DependencySection(
    modifiedState: MutableState<Boolean>,
    teamIdState: MutableState<String>,
    showTaskDetails: (Task) -> Unit,
    titleKey: String,
    list: SnapshotStateList<String>,
) {
    Column(Modifier.padding(top = 10.dp)) {
        Row {
            FormSectionHeader("$titleKey Tasks")
            ClearIconButton(
                Icons.Default.Add,
                description = "Add $titleKey Task",
                onClick = {
                    modifiedState.value = true
                    list.add("")
                }
            )
        }
        if (list.isNotEmpty()) {
            Column {
                // Keyed on the size so that, after an add or remove, the index-based callbacks
                // below are created again for the new positions.
                key(list.size) {
                    // The team comes from the dialog's current team state, and the double-bang
                    // throws if getById returns null for it.
                    val team = (AppData.teamData.getById(teamIdState.value))!!
                    list.forEachIndexed { index, taskId ->
                        // An empty id is a placeholder row for a dependency not chosen yet
                        val dependencyTask = if (taskId == "") Task().apply { this.team = teamIdState.value } else AppData.taskData.getById(taskId)
                        // If an id does not resolve to a task, no row is shown, but the id stays
                        // in the list and is still saved.
                        dependencyTask?.let { blocker ->
                            BlockerView(
                                Modifier,
                                blocker,
                                team,
                                { showTaskDetails(it) },
                                {
                                    // Writes the chosen task's id over the blank row or over the
                                    // previous choice at this position.
                                    list[index] = it.id
                                    modifiedState.value = true
                                },
                                onRemove = {
                                    list.removeAt(index)
                                    if (taskId != "") {
                                        // Removing a blank row does not count as an edit, since a
                                        // blank entry is dropped at save anyway.
                                        modifiedState.value = true
                                    }
                                },
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Builds the saved form of the task with copy, taking fields from the dialog state and leaving any
 * field not listed as it was.
 */
private fun fillTask(
    task: Task,
    comments: SnapshotStateList<Comment>,
    tags: SnapshotStateList<Tag>,
    blockers: SnapshotStateList<String>,
    checklistItems: SnapshotStateList<ChecklistItem>,
    nameState: MutableState<String>,
    teamIdState: MutableState<String>,
    assignedToState: MutableState<String>,
    startDateState: MutableState<Long?>,
    endDateState: MutableState<Long?>,
    descriptionState: MutableState<String>,
): Task {
    return task.copy(
        name = nameState.value,
        description = descriptionState.value.ifEmpty { null },
        team = teamIdState.value,
        assignedTo = assignedToState.value,
        startDate = startDateState.value,
        endDate = endDateState.value,
        next = if (task.id == "") {
            // Only a new task has its next set, to the task found first in the chosen team and
            // section. An existing task keeps its own next here.
            AppData.taskData.findFirstInTeamSection(teamIdState.value, task.section)?.id
        } else {
            task.next
        },
        tags = tags.filter { it.name.isNotEmpty() },
        comments = comments.filter { it.text.isNotEmpty() },
        blockers = blockers.filter { it != "" },
        checklistItems = checklistItems.filter { it.name.isNotEmpty() }
    )
}

/**
 * Runs when the dialog closes. The task is written first so that its id is known, and the blocked
 * tasks are updated after that.
 */
private fun save(
    onFinish: () -> Unit, modifiedState: MutableState<Boolean>,
    nameState: MutableState<String>,
    errorMessageState: MutableState<String?>,
    task: Task,
    blockeds: SnapshotStateList<String>,
    origBlockeds: List<String>,
    comments: SnapshotStateList<Comment>,
    tags: SnapshotStateList<Tag>,
    blockers: SnapshotStateList<String>,
    checklistItems: SnapshotStateList<ChecklistItem>,
    teamIdState: MutableState<String>,
    assignedToState: MutableState<String>,
    startDateState: MutableState<Long?>,
    endDateState: MutableState<Long?>,
    descriptionState: MutableState<String>,
) {
    if (modifiedState.value) {
        if (nameState.value.isEmpty()) {
            // Sets the error and returns without calling onFinish, so the edits stay in the dialog
            // state.
            errorMessageState.value = "Title is required"
        } else {
            // Everything after this runs in a coroutine on MainScope, and onFinish is called only
            // after every update has been issued.
            MainScope().launch {
                val taskId = if (task.id == "") {
                    // For a new task the id is taken from the object create returns, because
                    // task.id is still empty here.
                    AppData.taskData.create(
                        fillTask(
                            task,
                            comments,
                            tags,
                            blockers,
                            checklistItems,
                            nameState,
                            teamIdState,
                            assignedToState,
                            startDateState,
                            endDateState,
                            descriptionState
                        ).apply { createDate = Clock.System.now().toEpochMilliseconds() }
                    ).id
                } else {
                    val updates = mutableListOf<Task>()
                    val newTask = fillTask(
                        task,
                        comments,
                        tags,
                        blockers,
                        checklistItems,
                        nameState,
                        teamIdState,
                        assignedToState,
                        startDateState,
                        endDateState,
                        descriptionState
                    )
                    // A team change goes through moveTask with the old team, the first task of the
                    // target section and the filtered task list. All tasks it returns are written
                    // in one update call.
                    if (task.team != newTask.team) {
                        updates.addAll(
                            AppData.taskData.moveTask(
                                newTask,
                                task.team,
                                AppData.taskData.findFirstInTeamSection(newTask.team, newTask.section),
                                true,
                                newTask.section,
                                AppData.curFilter.filterTasks(AppData.taskData.items).toMutableStateList()
                            )
                        )
                    } else {
                        // Within the same team, only the edited task is written.
                        updates.add(newTask)
                    }

                    AppData.taskData.update(updates)
                    // An existing task keeps its id, which the blocker updates below use.
                    task.id
                }

                // Dependencies are also stored on the blocked tasks. With original [A, B] and
                // edited [B, C], C gets taskId added to its blockers and A has it removed, while B
                // is left alone.
                val blockedsUpdates = mutableListOf<Task>()
                (blockeds.minus(origBlockeds)).forEach {
                    // Ids that no longer resolve to a task are skipped.
                    AppData.taskData.getById(it)?.let { blocked ->
                        blockedsUpdates.add(blocked.copy(blockers = blocked.blockers.toMutableList().apply { add(taskId) }))
                    }
                }

                (origBlockeds.minus(blockeds)).forEach {
                    AppData.taskData.getById(it)?.let { blocked ->
                        blockedsUpdates.add(blocked.copy(blockers = blocked.blockers.toMutableList().apply { remove(taskId) }))
                    }
                }

                // Skips the update call when no blocked task changed.
                if (blockedsUpdates.isNotEmpty()) {
                    AppData.taskData.update(blockedsUpdates)
                }

                // Runs after the writes have been issued, whether this was a create or an update.
                onFinish()
            }
        }
    } else {
        // Nothing was edited, so the dialog closes without any write.
        onFinish()
    }
}
