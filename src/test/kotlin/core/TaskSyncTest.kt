package core

import data.Tag
import data.Task
import data.TaskSync
import data.User
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.BeforeAll
import support.useTempStore
import support.waitUntil
import unnamed.TaskManager

class TaskSyncTest {
    companion object {
        @JvmStatic @BeforeAll fun setup() = useTempStore()
    }

    private val sync = TaskSync()
    private val user = User(id = "u1", name = "Ann", email = "ann@example.com", account = "a1", authUser = "au1", teams = listOf("T1"))

    /** Names along the next chain, from the section's first task. */
    private fun chain(): List<String> {
        val names = mutableListOf<String>()
        var task = sync.findFirstInTeamSection("T1", "todo")
        // Stops at a task with no next, or whose next id is not loaded.
        while (task != null) {
            names += task.name
            task = task.next?.let { sync.getById(it) }
        }
        return names
    }

    @Test
    fun tasksRoundTripThroughTheStoreAndKeepTheirChain() = runBlocking {
        sync.load(user, Firebase.firestore)
        // A task in T2 lets the size check below show that other teams are left out.
        sync.create(Task(name = "other team", team = "T2", section = "todo"))
        // Created tail first, so each next id already exists.
        val c = sync.create(Task(name = "c", team = "T1", section = "todo"))
        val b = sync.create(Task(name = "b", team = "T1", section = "todo", next = c.id))
        val a = sync.create(Task(name = "a", team = "T1", section = "todo", next = b.id, tags = listOf(Tag("status", "open"))))
        // Creates reach items through the snapshot, after the call returns.
        waitUntil { sync.getById(a.id) != null }
        // The snapshot holds only the user's teams, and each item carries its document id.
        assertEquals(3, sync.items.size)
        assertEquals(a, sync.getById(a.id))
        assertEquals(listOf("a", "b", "c"), chain())

        sync.update(a.copy(name = "a2"))
        waitUntil { sync.getById(a.id)?.name == "a2" }

        // Renames the tag key across T1's tasks in the store.
        sync.changeTagName("status", "state", "T1")

        // Moving c above a: b becomes the tail, c the head.
        sync.update(sync.moveTask(sync.getById(c.id)!!, sync.getById(a.id), true, "todo", sync.items))
        waitUntil { chain() == listOf("c", "a2", "b") }
        // a is not rewritten by the move, so this is the renamed tag as stored.
        assertEquals(listOf(Tag("state", "open")), sync.getById(a.id)!!.tags)

        // Deleting a relinks c to b in the same batch.
        sync.delete(sync.getById(a.id)!!)
        waitUntil { sync.getById(a.id) == null }
        // After the delete, c must point at b, not at the deleted a.
        assertEquals(listOf("c", "b"), chain())
        sync.disconnect()
    }

    @Test
    fun dependencyWorkOfOnlyMissingBlockersIsNone() {
        // A blocker whose task is missing counts as no work, giving zero count and zero amount.
        assertEquals(Pair(0, 0f), TaskManager.remainingDependencyWork(Task(name = "x", blockers = listOf("gone"))))
    }
}
