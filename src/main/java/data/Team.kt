/*
 * Holds a team's name, color, sections, done section and admins as a serializable record with
 * one-letter keys.
 */
package data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * The transient id is never encoded and decodes as empty, while name and admins have no defaults
 * and must be present.
 */
@Serializable
data class Team(
    @Transient
    override var id: String = "",
    @SerialName("n")
    var name: String,
    @SerialName("c")
    var color: String = "cccccc",
    @SerialName("s")
    var sections: List<String> = listOf("Backlog", "In Progress", "Done"),
    @SerialName("d")
    var doneSection: String = "Done",
    @SerialName("a")
    var admins: List<String>
) : Identifiable
