/*
 * Holds how one tag is shown, with short serial keys. buildFullName combines name and field
 * according to the two show flags.
 */
package data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TagDisplayConfig(
    @SerialName("n")
    var name : String,
    @SerialName("f")
    var field : String? = null,
    @SerialName("c")
    var color: String? = null,
    @SerialName("s")
    var showName : Boolean = true,
    @SerialName("sf")
    var showField : Boolean = true,
) {
    /**
     * For example, name "size" and field "L" give "size L", "size" or "L", depending on the flags;
     * it returns null when nothing is shown.
     */
    fun buildFullName(): String? {
        return if(field != null) {
            if(showName) {
                if(showField) {
                    "$name $field"
                } else name
            } else {
                if(showField) field else null
            }
        } else {
            // Without a field, showField has no effect.
            if(showName) name else null
        }
    }
}
