package data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

// The serial name of TagConfig.name, available as a constant wherever the key is needed.
const val TAGCONFIG_NAME_SERIAL_NAME: String = "n"

/**
 * A set of tags that have been defined in settings.
 *
 * `@Serializable` - this data class is serializable (all properties except the id) and marked as such.
 *
 * @param id The identifier of this set; not serialized.
 * @param name The name of the tag set.
 * @param team The value of the team identifier field in a metadata block where this could appear.
 * @param valuesAreReused Will tag values come from a dropdown?
 * @param fields A list of TagField objects that define the configuration of the metadata fields.
 */
@Serializable
data class TagConfig (

    @Transient
    override var id: String = "",

    @SerialName (TAGCONFIG_NAME_SERIAL_NAME)
    var name: String = "",

    @SerialName ("t")
    var team: String,

    @SerialName ("r")
    var valuesAreReused: Boolean = true,

    @SerialName ("f")
    var fields: List<TagField> = listOf()

) : Identifiable {

    //  Command Functions -----

    fun getFieldByName (name: String): TagField? {

        // Linear scan in list order; if several fields share a name, the first one wins, and an
        // empty list yields null.
        for (field in fields) {

            // Exact, case-sensitive string match against the field's name.
            if (field.name == name) {
                return field
            }

        }

        // No field has this name, so callers must handle a missing field.
        return null

    }

}
