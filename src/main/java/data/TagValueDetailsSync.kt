/*
 * Syncs the tagValueDetails collection for the user's teams through DataSync. It keeps a lookup
 * keyed by value plus team, which is used to find, create or rename details.
 */
package data

import dev.gitlive.firebase.firestore.Filter
import dev.gitlive.firebase.firestore.FilterBuilder
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy

class TagValueDetailsSync : DataSync<TagValueDetails>() {

    // Keyed by the tag value followed by the team
    private lateinit var valueMap: Map<String, TagValueDetails>

    /**
     * Keys are value then team, so value "red" in team "t1" gives "redt1". A later item with the
     * same key replaces an earlier one.
     */
    override fun itemsChanged() {
        val map = mutableMapOf<String, TagValueDetails>()
        items.forEach { tagDetails ->
            map[tagDetails.value+tagDetails.team] = tagDetails
        }
        valueMap = map.toMap()
    }

    /**
     * On a miss this returns an unsaved instance with an empty id. valueMap must already be set by
     * itemsChanged, or the lateinit access throws.
     */
    fun getByValueOrNew(value: String, team: String) = valueMap[value+team] ?: TagValueDetails(team = team, value = value)
    fun getByValue (value: String, team: String) = valueMap[value+team]

    override fun getItemName(item: TagValueDetails) = item.value

    override val collectionName: String = "tagValueDetails"

    override val typeName: String = "TagValueDetails"

    /**
     * Queries only documents whose "t" field, the team, is one of the user's teams.
     */
    override fun getQuery(user: User): FilterBuilder.() -> Filter = {
        inArray("t", user.teams)
    }

    override val deSerializer: DeserializationStrategy<TagValueDetails> = TagValueDetails.serializer()
    override val serializer: SerializationStrategy<TagValueDetails> = TagValueDetails.serializer()

    /**
     * Does nothing when the old value has no details in that team. Otherwise it sends only the new
     * value for that document id.
     */
    suspend fun changeValueName(oldValue: String, newValue: String, team: String) {

        getByValue(oldValue, team)?.let {
            updateFields(
                FieldUpdate(it.id, TagValueUpdate(value = newValue))
            )
        }
    }

}
