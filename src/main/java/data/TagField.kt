/*
 * Serializable field definition with a name, line and character counts, and optional choices,
 * stored under one-letter keys.
 */
package data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TagField(@SerialName("n") var name: String,
                    @SerialName("l") var numLines: Int = 1,
                    @SerialName("c") var numChars: Int = 50,
                    @SerialName("o") var valueOpts: List<String> = emptyList()) {

    /**
     * True only when choices exist; the default empty list gives false.
     */
    fun isList(): Boolean {
        return valueOpts.isNotEmpty()
    }
}
