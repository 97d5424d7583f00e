/*
 * Syncs the tasks of the user's teams from the "tasks" collection and, after each change, rebuilds
 * a tag index and a map from each blocker id to the ids of the tasks it blocks. Tasks in a team
 * section form a singly linked list through `next`. The head of a section is found as the task
 * that no other task points to. moveTask returns relinked copies of tasks without saving them.
 * delete and the tag renames write to the store themselves.
 */
package data

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import dev.gitlive.firebase.firestore.Filter
import dev.gitlive.firebase.firestore.FilterBuilder
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy

class TaskSync : DataSync<Task>() {
    val tagProvider = TagProvider()
    /**
     * Keyed by blocker id, listing the ids of tasks whose blockers name it; an existing key keeps
     * its MutableState across rebuilds, so observers of that state see only value changes.
     */
    val blockedsByTask = mutableMapOf<String, MutableState<List<String>>>()
    /**
     * Incremented when keys are added to or removed from blockedsByTask, so observers of the map's
     * key set can recompose.
     */
    var flushSignal by mutableStateOf(0)

    override fun getItemName(item: Task) = item.name

    override val collectionName = "tasks"

    override val typeName = "Task"

    /**
     * Matches documents whose "t" field is one of the user's teams.
     */
    override fun getQuery(user: User): (FilterBuilder) -> Filter = { q: FilterBuilder -> q.inArray("t", user.teams) }

    override val deSerializer: DeserializationStrategy<Task> = Task.serializer()
    override val serializer: SerializationStrategy<Task> = Task.serializer()

    override fun itemsChanged() {
        val tags = mutableListOf<Tag>()
        val blockedsMap = mutableMapOf<String, MutableList<String>>()
        var flush = false
        // Tags are gathered with duplicates; for blockers, task A with [X] and task B with [X, Y]
        // give {X: [A, B], Y: [B]}.
        items.forEach {
            it.tags.forEach { t -> tags.add(t) }
            if (it.blockers.isNotEmpty())
                it.blockers.forEach { b ->
                    blockedsMap[b]?.add(it.id) ?: run { blockedsMap[b] = mutableListOf(it.id) }
                }
        }
        tagProvider.clearAndIndex(tags)
        // Blockers that no task names any more are dropped, which changes the key set and so
        // requires a flush.
        val removedIds = blockedsByTask.entries.filter { !blockedsMap.containsKey(it.key) }.map { it.key }
        if (removedIds.isNotEmpty()) {
            flush = true
            removedIds.forEach { blockedsByTask.remove(it) }
        }
        if (blockedsMap.isNotEmpty())
            blockedsMap.forEach { entry ->
                blockedsByTask[entry.key]?.run {
                    // Only a changed list replaces the state value.
                    if (this.value != entry.value)
                        value = entry.value
                } ?: run {
                    // A new key gets a fresh state, so listeners of the map itself must be told
                    // through flushSignal.
                    blockedsByTask[entry.key] = mutableStateOf(entry.value)
                    flush = true
                }
            }
        // Value-only changes have already reached their states, so they do not bump the signal.
        if (flush) flushSignal++
    }

    override suspend fun delete(item: Task) {
        val batch = db.batch()
        // The predecessor is unlinked in the same batch: deleting B from A→B→C sets A.next to C
        // before B is removed.
        items.find { it.next == item.id }?.let {
            it.next = item.next
            batch.set(
                collection.document(it.id),
                it
            )
        }
        batch.delete(collection.document(item.id))
        batch.commit()
    }

    /**
     * The head is the only task whose id is no other section task's next; in A→B→C the next ids
     * are {B, C}, so A is returned. An empty section gives null.
     */
    fun findFirstInTeamSection(team: String, section: String): Task? {
        val tasksInSection = items.filter { it.team == team && it.section == section }
        if (tasksInSection.isNotEmpty()) {
            val maybeFirstIds = mutableMapOf<String, Task?>()
            tasksInSection.forEach {
                it.next?.let { n ->
                    maybeFirstIds[n] = null
                }
            }
            tasksInSection.forEach {
                if (!maybeFirstIds.containsKey(it.id)) return it
            }
            // Every task in the section is some task's next, so the list has a cycle.
            throw Error("No first task in non empty section $section for team $team")
        }
        return null
    }

    fun findByTeam(team: String) =
        items.filter { it.team == team }

    fun moveTask(
        movingTask: Task,
        targetTask: Task?,
        placeAboveTarget: Boolean,
        targetSection: String,
        tasks: List<Task>,
    ) = moveTask(movingTask, movingTask.team, targetTask, placeAboveTarget, targetSection, tasks)

    /**
     * First closes the gap at the old position in movingTaskCurTeam, then links the task at the
     * new spot. For below-target with T→U, M gets next U and T gets next M. For above-target with
     * P→T, P gets next M and M gets next T.
     */
    fun moveTask(
        movingTask: Task,
        movingTaskCurTeam: String,
        targetTask: Task?,
        placeAboveTarget: Boolean,
        targetSection: String,
        tasks: List<Task>,
    ): List<Task> {
        val updates = mutableListOf<Task>()
        debug("Current state before move:")
        printTask("   moving", movingTask)
        targetTask?.let { printTask("   target", it) } ?: debug("   target: none")

        findPriorTask(
            movingTask,
            movingTaskCurTeam,
            tasks
        )?.apply {
            debug("point moving prior ${name} to ${movingTask.next?.let { n -> getById(n)?.name } ?: "nothing"}")
            updates.add(copy(next = movingTask.next))
        }
        if (targetTask != null) {
            if (placeAboveTarget) {
                debug("Place above")
                findPriorTask(
                    targetTask,
                    targetTask.team,
                    tasks
                )?.apply {
                    // The moving task already sits directly above the target.
                    if (id == movingTask.id) {
                        throw TaskMoveCanceledException()
                    }
                    if (next == movingTask.id) {
                        // Already where it should be, no need to do anything
                        return updates
                    }
                    debug("point target prior $name to ${movingTask.name}")
                    updates.add(copy(next = movingTask.id))
                }
                debug("point moving ${movingTask.name} to target ${targetTask.name}")
                updates.add(movingTask.copy(section = targetSection, next = targetTask.id))
            } else {
                // Target already points to the moving task, so placing below changes nothing.
                if (targetTask.next == movingTask.id) {
                    // Already where it should be, the move is canceled
                    throw TaskMoveCanceledException()
                }
                debug("point ${movingTask.name} to ${targetTask.next?.let { n -> getById(n)?.name } ?: "nothing"}")
                updates.add(
                    movingTask.copy(
                        section = targetSection,
                        next = targetTask.next,
                    )
                )
                debug("point ${targetTask.name} to ${movingTask.name}")
                updates.add(targetTask.copy(next = movingTask.id))
            }
        } else {
            // No target: the moving task points to nothing in the target section
            debug("point ${movingTask.name} to nothing")
            updates.add(
                movingTask.copy(
                    section = targetSection,
                    next = null
                )
            )
        }
        return updates
    }

    /**
     * Tags are changed in place, since map returns the same Tag objects, so the cached tasks show
     * the new name before the write.
     */
    suspend fun changeTagName(oldName: String, newName: String, team: String) {
        updateFields(
            items.filter { it.team == team && it.tags.any { t -> t.name == oldName } }.map {
                FieldUpdate(
                    it.id,
                    TaskTagsUpdate(
                        it.tags.map { tag ->
                            if (tag.name == oldName) {
                                tag.name = newName
                            }
                            tag
                        }
                    )
                )
            }
        )
    }

    /**
     * Same as changeTagName, but matches and rewrites tag values instead of names.
     */
    suspend fun changeValueName(oldValue: String, newValue: String, team: String) {
        updateFields(
            items.filter { it.team == team && it.tags.any { t -> t.value == oldValue } }.map {
                FieldUpdate(
                    it.id,
                    TaskTagsUpdate(
                        it.tags.map { tag ->
                            if (tag.value == oldValue) {
                                tag.value = newValue
                            }
                            tag
                        }
                    )
                )
            }
        )
    }

    /**
     * Searches the list passed in rather than items, matching the team given rather than the
     * task's own team.
     */
    private fun findPriorTask(
        task: Task,
        curTeam: String,
        tasks: List<Task>
    ) = tasks.find { it.team == curTeam && it.next == task.id }


    // Debug output is disabled
    private fun debug(msg: String) {
    }

    private fun printTask(msg: String, task: Task) {
        debug("$msg: ${task.name} (${task.id}:${task.hashCode()}), pointing to ${task.next?.let { getById(it)?.name } ?: "nothing"}")
    }

}
