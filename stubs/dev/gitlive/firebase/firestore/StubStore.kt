// Stand-in for the Firestore server: collections of JSON documents in one process, kept in one JSON file.
package dev.gitlive.firebase.firestore

import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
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

    fun get(collection: String, id: String): JsonObject? = synchronized(lock) { data[collection]?.get(id) }

    fun all(collection: String): List<Pair<String, JsonObject>> =
        synchronized(lock) { data[collection].orEmpty().toList().sortedBy { it.first } }

    fun newId(): String = (1..20).map { idChars.random() }.joinToString("")

    /**
     * Applies the block to a copy; only when it finishes without throwing is the copy swapped in,
     * saved and announced.
     */
    fun write(block: Writer.() -> Unit) {
        synchronized(lock) {
            val writer = Writer(data.mapValues { it.value.toMutableMap() }.toMutableMap())
            writer.block()
            data = writer.data
            file.writeText(JsonObject(data.mapValues { JsonObject(it.value) }).toString())
            changes.update { counts -> counts + writer.touched.associateWith { (counts[it] ?: 0) + 1 } }
        }
    }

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
