/*
 * Keeps a live, Compose-observable list of one Firestore collection's items for a user and writes
 * items back to that collection. load opens the collection, cancels any earlier sync job and
 * collects the query's snapshots on a background coroutine. Each snapshot goes through setupItems,
 * which replaces items, rebuilds the id lookup map, calls the itemsChanged hook and then the
 * registered listeners, telling them whether this is the first load since construction or
 * disconnect. The write and id methods need load to have run first, since collection is only
 * assigned there.
 */
package data

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.CollectionReference
import dev.gitlive.firebase.firestore.Filter
import dev.gitlive.firebase.firestore.FilterBuilder
import dev.gitlive.firebase.firestore.FirebaseFirestore
import dev.gitlive.firebase.firestore.firestore
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import unnamed.Logger
import kotlinx.coroutines.Job


/**
 * Caps each write batch; chunked list writes are split into groups of this many, so 600 items
 * commit as 250, 250 and 100.
 */
private const val MAX_BATCH_SIZE = 250

abstract class DataSync<T: Identifiable> {

    private var syncJob: Job? = null

    var items by mutableStateOf<List<T>>(emptyList())
        private set

    protected var db = Firebase.firestore
    protected lateinit var collection: CollectionReference
    private var map = mapOf<String, T>()

    private val itemListeners = mutableMapOf<String, suspend (Boolean) -> Unit>()

    abstract val collectionName: String

    abstract fun getItemName(item: T): String
    abstract val typeName: String

    abstract fun getQuery(user: User): (FilterBuilder) -> Filter

    abstract val deSerializer: DeserializationStrategy<T>
    abstract val serializer: SerializationStrategy<T>

    /**
     * True until the first setupItems after construction or disconnect; it lets listeners tell the
     * initial load from later changes.
     */
    private var firstLoad = true

    fun load(user: User, db: FirebaseFirestore) {
        this.db = db
        collection = db.collection(collectionName)

        syncJob?.cancel()
        syncJob = CoroutineScope(Dispatchers.Default).launch {
            try {
                // Each snapshot of the filtered query replaces the whole list; collecting runs
                // until the job is cancelled or the listener fails.
                collection.where(getQuery(user)).snapshots.collect(DataSyncLoadCollector(this@DataSync))
            } catch(e: CancellationException) {
                // syncJob was cancelled, do nothing
            } catch (e: Exception) {
                // After a failed load, the list and the lookup map hold no items.
                setupItems(emptyList())
                Logger.error("Couldn't load $typeName data.", e)
            }
        }
    }

    internal suspend fun setupItems(list: List<T>) {
        items = list

        map = items.associateBy { it.id }
        itemsChanged()
        // Listeners run after itemsChanged, in registration order, and each is awaited before the
        // next.
        notifyItemListeners(firstLoad)
        if (firstLoad) firstLoad = false
    }

    fun disconnect() {
        syncJob?.cancel()
        syncJob = null
        items = emptyList()
        firstLoad = true
    }

    fun getById(id: String): T? = map[id]
    /**
     * Falls back to the id itself when no loaded item has it.
     */
    fun getNameById(id: String): String = getById(id)?.let { getItemName(it) } ?: id

    open fun itemsChanged() {}

    fun unregisterAllListeners() {
        itemListeners.clear()
    }

    fun registerListener(key: String, listener: suspend (Boolean) -> Unit) {
        itemListeners[key] = listener
    }

    fun unregisterListener(key: String) {
        itemListeners.remove(key)
    }

    private suspend fun notifyItemListeners(firstLoad: Boolean) {
        for(listener in itemListeners.values) listener(firstLoad)
    }

    suspend fun create(item: T): T {
        // An empty id gets a new generated document; otherwise the item's own id is used, so an
        // existing document is replaced.
        val document = item.id.ifEmpty { null }?.let { collection.document(it) } ?: collection.document

        // merge = false overwrites the whole document, and fields left at their defaults are not
        // written.
        document.set(serializer, item, merge = false) { encodeDefaults = false }

        // The generated id is written back so the returned item matches its stored document.
        item.id = document.id
        return item
    }

    suspend fun create(items: List<T>) {
        items.chunked(MAX_BATCH_SIZE).forEach {
            val batch = db.batch()

            for (item in it) {
                val document = item.id.ifEmpty { null }?.let { id -> collection.document(id) } ?: collection.document
                batch.set(document, serializer, item, merge = false) { encodeDefaults = false }
                item.id = document.id
            }

            batch.commit()
        }
    }

    open suspend fun delete(item: T) {
        collection.document(item.id).delete()
    }

    open suspend fun update(item: T) {
        val document = collection.document(item.id)
        document.set(serializer, item, merge = false) { encodeDefaults = false }
    }

    open suspend fun update(updates: List<T>){
        val batch = db.batch()

        for(item in updates){
            val document = collection.document(item.id)
            batch.set(document, serializer, item, merge = false) { encodeDefaults = false }
        }

        batch.commit()
    }

    suspend fun updateFields(update: FieldUpdate) {
        val document = collection.document(update.id)
        document.update(update.partialData)
    }

    suspend fun updateFields(updates: List<FieldUpdate>){
        updates.chunked(MAX_BATCH_SIZE).forEach { chunk ->
            val batch = db.batch()
            for (update in chunk) {
                val document = collection.document(update.id)
                batch.update(document, update.partialData)
            }
            batch.commit()
        }
    }

    fun generateId() = collection.document.id

}
