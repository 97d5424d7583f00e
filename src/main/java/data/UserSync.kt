/*
 * Binds User records to the users collection for the shared DataSync machinery, matching a user by
 * document id and writing only name, color and favorites on update.
 */
package data

import dev.gitlive.firebase.firestore.FieldPath
import dev.gitlive.firebase.firestore.Filter
import dev.gitlive.firebase.firestore.FilterBuilder
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

class UserSync: DataSync<User>() {
    override val collectionName = "users"
    override val typeName = "User"

    /**
     * The query matches the single document whose id equals the user's id.
     */
    override fun getQuery(user: User): FilterBuilder.() -> Filter = { equalTo(FieldPath.documentId, user.id) }

    override val deSerializer = User.serializer()
    override val serializer = User.serializer()

    override fun getItemName(item: User) = item.name

    override suspend fun update(item: User) {
        // Writes only these three fields to the existing document, leaving other stored fields
        // untouched, and skips default values when encoding.
        collection.document(item.id).update(
            UpdatableUserFields(
                item.name,
                item.color,
                item.favorites
            )
        ) { encodeDefaults = false }
    }

    // Fields written on update, stored under short document keys
    @Serializable
    data class UpdatableUserFields(
        @SerialName("n") var name: String,
        @SerialName("c") var color: String,
        @SerialName("f") var favorites: List<Favorite>,
    )
}
