/*
 * Decodes each snapshot's documents with the sync's deserializer, copies each document id into its
 * item, and hands the full list to setupItems; unresolved server timestamps decode as null.
 */
package data

import dev.gitlive.firebase.firestore.QuerySnapshot
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import kotlinx.coroutines.flow.FlowCollector

class DataSyncLoadCollector<T : Identifiable>(private val sync: DataSync<T>) :
    FlowCollector<QuerySnapshot> {
    override suspend fun emit(value: QuerySnapshot) {
        sync.setupItems(value.documents.map {
            val item: T = it.data(
                sync.deSerializer,
                ServerTimestampBehavior.NONE
            )
            item.apply {
                id = it.id
            }
        })
    }

}
