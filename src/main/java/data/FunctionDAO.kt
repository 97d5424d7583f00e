/*
 * Caches Syncable items fetched through a Firebase callable function in us-west1 and exposes them
 * as Compose state. loadLatestData passes the last fetch time to the subclass's callFunction and
 * merges the results into a private id-keyed map, which getById reads. The local add, update and
 * remove methods edit only the observable list. verifyFreshness reloads once maxReadInterval has
 * passed, and the loading flag skips overlapping loads.
 */
package data

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.functions.HttpsCallableReference
import dev.gitlive.firebase.functions.functions
import kotlinx.datetime.Clock
import unnamed.Logger

abstract class FunctionDAO<T : Syncable> {

    private var functions = Firebase.functions

    protected abstract val functionName: String

    protected abstract val typeName: String

    abstract fun buildUnknownItem(id: FirestoreId): T

    protected abstract fun getItemName(item: T): String

    protected abstract val maxReadInterval: Long

    private var lastGetTime: Long = 0

    var items: List<T> by mutableStateOf(listOf())

    val lastUpdateTime: Long
        get() = lastGetTime

    suspend fun initAndLoad() {
        loadLatestData()
    }

    suspend fun loadLatestData() {
        if (loading) return
        loading = true
        val currentTime = Clock.System.now().toEpochMilliseconds()
        try{
            val latestItems = callFunction(getFunctionCallable(functionName), lastGetTime)
            // Stored 10 seconds before the call started, so a call at 100000 ms stores 90000 and
            // items changed near the call are requested again; a failed call leaves the old time.
            lastGetTime = currentTime.minus(10 * 1000)
            setupItems(latestItems)
        }
        catch(e: Exception) {
            Logger.error(e.message ?: "Couldn't get latest data for $typeName")
        }
        finally {
            loading = false
        }
    }

    /**
     * Deleted items leave the map, and others are inserted or replaced by id; items is rebuilt
     * from the whole map, so it keeps earlier entries.
     */
    protected fun setupItems(list: List<T>) {
        for(item in list) {
            if (item.deleted) {
                map.remove(item.id)
            } else {
                map[item.id] = item
            }
        }
        items = map.values.toList()
    }

    protected abstract suspend fun callFunction(call: HttpsCallableReference, lastGetTime: Long): List<T>

    protected fun getFunctionCallable(functionName: String): HttpsCallableReference {
        return Firebase.functions("us-west1").httpsCallable(functionName)
    }

    suspend fun verifyFreshness(){
        if (loading) return
        val currentTime = Clock.System.now().toEpochMilliseconds()
        if (currentTime - lastGetTime > maxReadInterval) {
            loadLatestData()
        }
    }

    /**
     * Ids absent from the map yield a placeholder built by the subclass.
     */
    fun getById(id: FirestoreId): T {
        return map[id] ?: buildUnknownItem(id)
    }

    fun removeLocallyById(id: FirestoreId) {
        items = items.filter { it.id != id }
    }

    fun addLocally(item: T) {
        val list = items.toMutableList()
        list.add(item)
        items = list.toList()
    }

    fun updateLocally(item: T) {
        items = items.map { if(it.id == item.id) item else it }
    }

    fun getNameById(id: FirestoreId): String {
        return getItemName(getById(id))
    }

    /**
     * With lastGetTime at 0, the next load requests from time zero.
     */
    fun disconnect() {
        items = listOf()
        map.clear()
        lastGetTime = 0L
    }

    private var map = mutableMapOf<FirestoreId, T>()

    private val listeners = mutableMapOf<String, () -> Unit>()

    var item: T
        get() = items[0]
        private set(value) {}

    var color = ""

    private var refreshing = false

    private var loading = false
}
