// Stand-in for the Firestore server: collections of JSON documents in one process, kept in one JSON file.
package dev.gitlive.firebase.firestore

import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.updateAndGet
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

object StubStore {
    private val file = File(System.getProperty("stubs.data") ?: (System.getProperty("user.home") + "/.melvero-stubs.json"))
    private val idChars = ('A'..'Z') + ('a'..'z') + ('0'..'9')
    private val lock = Any()

    // collection -> id -> document
    private var data: Map<String, Map<String, JsonObject>> =
        if (file.length() > 0) Json.parseToJsonElement(file.readText()).jsonObject.mapValues { c ->
            c.value.jsonObject.mapValues { it.value.jsonObject }
        } else emptyMap()

    // Number of writes per collection; snapshot flows watch their collection's count.
    internal val changes = MutableStateFlow(mapOf<String, Long>())

    /** A live snapshots listener: its collection, the coroutine collecting it and the write count it has taken. */
    internal class Listener(val collection: String, val job: Job?) {
        val taken = MutableStateFlow(0L)
    }

    internal val listeners: MutableSet<Listener> = ConcurrentHashMap.newKeySet()

    fun get(collection: String, id: String): JsonObject? = synchronized(lock) { data[collection]?.get(id) }

    fun all(collection: String): List<Pair<String, JsonObject>> =
        synchronized(lock) { data[collection].orEmpty().toList().sortedBy { it.first } }

    fun newId(): String = (1..20).map { idChars.random() }.joinToString("")

    /**
     * Applies the block to a copy; only when it finishes without throwing is the copy swapped in,
     * saved and announced. Returns the new write counts of the collections it touched.
     */
    fun write(block: Writer.() -> Unit): Map<String, Long> =
        synchronized(lock) {
            val writer = Writer(data.mapValues { it.value.toMutableMap() }.toMutableMap())
            writer.block()
            data = writer.data
            file.writeText(JsonObject(data.mapValues { JsonObject(it.value) }).toString())
            // Every touched collection's count rises even when its documents end up unchanged, so
            // its listeners get a new snapshot, whereas Firestore sends none for a write that
            // changes nothing.
            changes.updateAndGet { counts -> counts + writer.touched.associateWith { (counts[it] ?: 0) + 1 } }
                .filterKeys { it in writer.touched }
        }

    /**
     * Waits until every live listener of the counted collections has taken a snapshot holding that
     * count, as Firestore hands a local write to the app's listeners before the write's call returns.
     * A write made from inside a listener doesn't wait for that listener.
     */
    internal suspend fun awaitListeners(counts: Map<String, Long>) {
        val caller = currentCoroutineContext()[Job]
        listeners.filter { it.collection in counts && !(it.job?.runs(caller) ?: false) }
            .forEach { listener -> listener.taken.first { it >= counts.getValue(listener.collection) } }
    }

    private fun Job.runs(caller: Job?): Boolean = this == caller || children.any { it.runs(caller) }

    class Writer internal constructor(internal val data: MutableMap<String, MutableMap<String, JsonObject>>) {
        internal val touched = mutableSetOf<String>()

        fun set(collection: String, id: String, doc: JsonObject) {
            data.getOrPut(collection) { mutableMapOf() }[id] = doc
            touched += collection
        }

        fun update(collection: String, id: String, fields: JsonObject) {
            val old = data[collection]?.get(id) ?: throw IllegalStateException("NOT_FOUND: no document $collection/$id")
            set(collection, id, JsonObject(old + fields))
        }

        internal fun merge(collection: String, id: String, fields: JsonObject) =
            set(collection, id, JsonObject(data[collection]?.get(id).orEmpty() + fields))

        fun delete(collection: String, id: String) {
            data[collection]?.remove(id)
            touched += collection
        }
    }
}
