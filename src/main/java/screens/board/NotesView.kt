/*
 * Lists comments from every task that passes both the filter and the search, newest first, in a
 * padded lazy column. Each row is drawn by NotesItem, which opens the task's details through the
 * given callback.
 */
package screens.board

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import data.Task
import data.TaskFilter
import search.Search
import unnamed.AppData

@Composable
fun NotesView(
    filter: TaskFilter,
    search: Search,
    showTaskDetails: (Task) -> Unit,
) {
    // Recomputed whenever the filter, search or task list changes.
    val notes by remember(filter, search, AppData.taskData.items) {
        mutableStateOf(findNotes(AppData.taskData.items, filter, search))
    }
    LazyColumn(modifier = Modifier.padding(start = 10.dp, top = 50.dp, end = 10.dp)) {
        // Each row's key joins the task id and comment time, so rows keep their identity when the
        // list reorders.
        itemsIndexed(
            notes,
            key = { _, it -> "${it.task.id}:${it.comment.time}" }
        ) { index, _ ->
            NotesItem(notes, showTaskDetails, filter)(this, index)
        }
    }
}

private fun findNotes(tasks: List<Task>, filter: TaskFilter, search: Search): List<TaskComment> {
    val tasks:List<Task> = search.find(filter.filterTasks(tasks))
    // A task without comments adds no rows, while each comment becomes one row paired with its
    // task.
    return tasks.flatMap {
        task -> task.comments.map { TaskComment(task, it) }
    }.sortedByDescending { it.comment.time }
}
