/*
 * Holds one user record as a kotlinx.serialization data class that overrides Syncable's id,
 * lastModTime and deleted members.
 */
package data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class User(
    @Transient
    override var id: String = "",
    @SerialName("n")
    var name: String,
    @SerialName("e")
    var email: String,
    @SerialName("a")
    var account: String,
    @SerialName("c")
    var color: String = "#dddddd",
    @SerialName("au")
    var authUser: String,
    @SerialName("m")
    override var lastModTime: Long = 0L,
    @SerialName("d")
    override var deleted: Boolean = false,
    @SerialName("t")
    var teams: List<String> = listOf(),
    @SerialName("f")
    var favorites: List<Favorite> = listOf(),
    @SerialName("s")
    var superAdmin: Boolean = false,
    @SerialName("mf")
    var multiFactorEnabled: Boolean = false
) :  Syncable
