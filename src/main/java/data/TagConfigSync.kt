/*
 * Ties TagConfig records to the "tagConfigs" collection, querying those whose "t" value is among
 * the user's teams, and keeps a lookup keyed by name followed by team. itemsChanged rebuilds that
 * lookup, so it must run before any name lookup, or the lateinit map throws. Renames resolve the
 * old name through the lookup, then send only the name field.
 */
package data

import dev.gitlive.firebase.firestore.Filter
import dev.gitlive.firebase.firestore.FilterBuilder
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy

class TagConfigSync : DataSync<TagConfig>() {
    private lateinit var nameMap: Map<String, TagConfig>

    override fun getItemName(item: TagConfig) : String {
        return item.name
    }

    override val collectionName: String get() {
        return "tagConfigs"
    }

    override val typeName: String get() {
        return "TagConfig"
    }

    override fun getQuery(user: User): FilterBuilder.() -> Filter = { inArray("t", user.teams) }

    override val deSerializer: DeserializationStrategy<TagConfig> =
        TagConfig.serializer()

    override val serializer: SerializationStrategy<TagConfig> =
        TagConfig.serializer()

    fun getByNameOrNew(name: String, team: String): TagConfig {
        // A fresh TagConfig built here is not added to nameMap.
        return nameMap[name + team] ?: TagConfig(name = name, team = team)
    }

    fun getByName(name: String, team: String): TagConfig? {
        return nameMap[name + team]
    }

    override fun itemsChanged() {
        val builder = mutableMapOf<String, TagConfig>()
        for(item in items) {
            // If two items share name and team, the later one in items wins.
            builder[item.name + item.team] = item
        }
        nameMap = builder.toMap()
    }

    suspend fun changeTagName(oldName: String, newName: String, team: String) {
        // An unknown old name sends no update.
        getByName(oldName, team)?.let {
            updateFields(FieldUpdate(it.id, TagConfigNameUpdate(newName)))
        }
    }
}
