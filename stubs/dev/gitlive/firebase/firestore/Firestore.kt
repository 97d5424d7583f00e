// Stand-in for the Firestore client: the calls the app makes, served from StubStore in this process.
package dev.gitlive.firebase.firestore

import dev.gitlive.firebase.Firebase
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.serializer

private val instance = FirebaseFirestore()

val Firebase.firestore: FirebaseFirestore get() = instance

class FirebaseFirestore internal constructor() {
    fun collection(collectionPath: String) = CollectionReference(collectionPath)
    fun batch() = WriteBatch()
}

open class Query internal constructor(internal val path: String, private val filter: Filter?) {
    /**
     * Each call replaces any earlier filter instead of adding to it, whereas Firestore's where
     * calls on one query combine their conditions.
     */
    fun where(builder: FilterBuilder.() -> Filter?) = Query(path, FilterBuilder().builder())

    /**
     * The current result at once, then again after every write to the collection; ordered by id. The
     * listener counts as having taken a write once its collector has handled the snapshot.
     */
    val snapshots: Flow<QuerySnapshot>
        get() = flow {
            val listener = StubStore.Listener(path, currentCoroutineContext()[Job])
            StubStore.listeners += listener
            try {
                // A new snapshot comes after any write to the collection, even one that leaves
                // this query's result unchanged; Firestore sends one only when the result changes.
                StubStore.changes.map { it[path] ?: 0L }.distinctUntilChanged().collect { count ->
                    emit(QuerySnapshot(StubStore.all(path).filter { (id, doc) -> filter?.matches(id, doc) ?: true }
                        .map { (id, doc) -> DocumentSnapshot(id, doc) }))
                    listener.taken.value = count
                }
            } finally {
                StubStore.listeners -= listener
                listener.taken.value = Long.MAX_VALUE
            }
        }
}

class CollectionReference internal constructor(path: String) : Query(path, null) {
    /** A new document with a random id; nothing is written. */
    val document get() = DocumentReference(path, StubStore.newId())

    fun document(documentPath: String) = DocumentReference(path, documentPath)
}

class DocumentReference internal constructor(internal val collection: String, val id: String) {
    suspend fun <T : Any> set(
        strategy: SerializationStrategy<T>,
        data: T,
        merge: Boolean = false,
        buildSettings: EncodeSettings.Builder.() -> Unit = {},
    ) = WriteBatch().set(this, strategy, data, merge, buildSettings).commit()

    /** Merges the top-level fields into the existing document; fails when it is missing. */
    suspend fun update(data: Any, buildSettings: EncodeSettings.Builder.() -> Unit = {}) =
        WriteBatch().update(this, data, buildSettings).commit()

    suspend fun delete() = WriteBatch().delete(this).commit()
}

/** Collects writes and applies them all or none on commit. */
class WriteBatch internal constructor() {
    private val writes = mutableListOf<StubStore.Writer.() -> Unit>()

    fun <T : Any> set(
        documentRef: DocumentReference,
        strategy: SerializationStrategy<T>,
        data: T,
        merge: Boolean = false,
        buildSettings: EncodeSettings.Builder.() -> Unit = {},
    ): WriteBatch {
        val doc = encode(strategy, data, buildSettings)
        // Merging is shallow here: a nested object in the data replaces the stored one whole,
        // whereas Firestore merges nested maps field by field.
        writes += {
            if (merge) merge(documentRef.collection, documentRef.id, doc)
            else set(documentRef.collection, documentRef.id, doc)
        }
        return this
    }

    inline fun <reified T : Any> set(
        documentRef: DocumentReference,
        data: T,
        merge: Boolean = false,
        noinline buildSettings: EncodeSettings.Builder.() -> Unit = {},
    ) = set(documentRef, serializer<T>(), data, merge, buildSettings)

    /** The app passes values typed Any, so the serializer comes from the runtime class. */
    fun update(documentRef: DocumentReference, data: Any, buildSettings: EncodeSettings.Builder.() -> Unit = {}): WriteBatch {
        val fields = encode(serializer(data::class.java), data, buildSettings)
        writes += { update(documentRef.collection, documentRef.id, fields) }
        return this
    }

    fun delete(documentRef: DocumentReference): WriteBatch {
        writes += { delete(documentRef.collection, documentRef.id) }
        return this
    }

    suspend fun commit() = StubStore.awaitListeners(StubStore.write { writes.forEach { it() } })
}

class EncodeSettings {
    class Builder {
        var encodeDefaults = true
    }
}

private val withDefaults = Json { encodeDefaults = true }
private val decoder = Json { ignoreUnknownKeys = true }

private fun <T> encode(strategy: SerializationStrategy<T>, data: T, buildSettings: EncodeSettings.Builder.() -> Unit) =
    (if (EncodeSettings.Builder().apply(buildSettings).encodeDefaults) withDefaults else Json)
        .encodeToJsonElement(strategy, data).jsonObject

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>)

class DocumentSnapshot internal constructor(val id: String, private val doc: JsonObject) {
    /** No timestamps are stored, so serverTimestampBehavior has no effect. */
    fun <T> data(
        strategy: DeserializationStrategy<T>,
        serverTimestampBehavior: ServerTimestampBehavior = ServerTimestampBehavior.NONE,
    ): T = decoder.decodeFromJsonElement(strategy, doc)
}

enum class ServerTimestampBehavior { ESTIMATE, NONE, PREVIOUS }

class FieldPath private constructor(internal val name: String?) {
    companion object {
        val documentId = FieldPath(null)
    }
}

/** One condition: the field (or the document id) holds one of the values. */
sealed class Filter {
    internal class In(private val field: String?, private val values: List<Any?>) : Filter() {
        override fun matches(id: String, doc: JsonObject): Boolean {
            val value = if (field == null) JsonPrimitive(id) else doc[field]
            return values.any { toJson(it) == value }
        }
    }

    internal abstract fun matches(id: String, doc: JsonObject): Boolean
}

private fun toJson(value: Any?): JsonElement = when (value) {
    null -> JsonNull
    is Boolean -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    else -> JsonPrimitive(value.toString())
}

class FilterBuilder internal constructor() {
    /**
     * Any number of values is taken, and an empty list just matches nothing; Firestore rejects an
     * empty list and limits how many values an in filter may hold.
     */
    fun inArray(field: String, values: List<Any>): Filter = Filter.In(field, values)
    fun inArray(path: FieldPath, values: List<Any>): Filter = Filter.In(path.name, values)
    fun equalTo(field: String, value: Any?): Filter = Filter.In(field, listOf(value))
    fun equalTo(path: FieldPath, value: Any?): Filter = Filter.In(path.name, listOf(value))
}
