/*
 * Configures the generic DataSync for TaskFilter records: the "taskFilters" collection, items
 * named by their name field, and a query matching field "o" to the user's id.
 */
package data

import dev.gitlive.firebase.firestore.Filter
import dev.gitlive.firebase.firestore.FilterBuilder
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy

class TaskFilterSync() : DataSync<TaskFilter>() {
    override fun getItemName(item: TaskFilter): String = item.name

    override val collectionName: String = "taskFilters"

    override val typeName: String = "TaskFilter"

    override fun getQuery(user: User): FilterBuilder.() -> Filter =
        { equalTo("o", user.id) }

    /**
     * Reading and writing use the same generated TaskFilter serializer.
     */
    override val deSerializer: DeserializationStrategy<TaskFilter> = TaskFilter.serializer()

    override val serializer: SerializationStrategy<TaskFilter> = TaskFilter.serializer()
}
