package data

import dev.gitlive.firebase.firestore.Filter
import dev.gitlive.firebase.firestore.FilterBuilder
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy

class TaskFilterSync() : DataSync<TaskFilter>() {
    override fun getItemName(item: TaskFilter): String = item.name

    override fun getCollectionName(): String = "taskFilters"

    override fun getTypeName(): String = "TaskFilter"

    /**
     * Only filters whose "o" field equals this user's id are queried.
     */
    override fun getQuery(user: User): FilterBuilder.() -> Filter =
        { equalTo("o", user.id) }

    /**
     * Reading and writing use the same serializer, so stored filters round-trip unchanged.
     */
    override fun getDeSerializer(): DeserializationStrategy<TaskFilter> = TaskFilter.serializer()

    override fun getSerializer(): SerializationStrategy<TaskFilter> = TaskFilter.serializer()
}
