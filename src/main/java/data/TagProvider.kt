/*
 * Indexes tag names and their values from a list of tags, then answers case-insensitive lookups
 * and substring searches. A Compose state counter goes up after each rebuild so that observers can
 * react.
 */
package data

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class TagProvider {

    private var names = mutableSetOf<String>()

    private var valuesByName = mutableMapOf<String, MutableSet<String>>()

    /**
     * Goes up once per index pass. Because it is Compose state, composition that reads it runs
     * again after a re-index.
     */
    var dataVersion by mutableStateOf(0)
        private set

    fun clearAndIndex(tags: List<Tag>) {
        // New collections are assigned rather than cleared, so a collection that allTagNames
        // returned earlier keeps the old entries.
        names = mutableSetOf()
        valuesByName = mutableMapOf()
        index(tags)
    }

    private fun index(tags: List<Tag>) {
        tags.forEach { tag ->
            if (tag.name.isNotEmpty()) {
                val lowerName = tag.name.lowercase()

                // Names keep their original casing, so "Env" and "env" are both listed while their
                // values merge under "env".
                names.add(tag.name)
                tag.value?.let {
                    val nameValues = valuesByName.getOrPut(lowerName) { mutableSetOf() }
                    nameValues.add(it)
                }
            }
        }
        dataVersion++
    }

    val allTagNames: Collection<String> get() = names

    fun getValuesForName(name: String): Collection<String> {
        return valuesByName[name.lowercase()] ?: emptyList()
    }

    fun findTagNamesBy(text: String): Collection<String> =
        if (text.isEmpty()) names
        else names.filter { it.lowercase().contains(text.lowercase()) }

    fun findTagValuesBy(name: String, text: String): Collection<String> =
        if (text.isEmpty()) getValuesForName(name)
        else getValuesForName(name).filter { it.lowercase().contains(text.lowercase()) }
}
