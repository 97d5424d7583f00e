/*
 * Writes StandardField as its bare integer id rather than its enum name, and reads it back through
 * StandardField.byId. The enum uses this through its @Serializable annotation.
 */
package data

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class StandardFieldIntSerializer : KSerializer<StandardField> {
    /**
     * The primitive INT kind lets formats encode a plain number.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("StandardField", PrimitiveKind.INT)

    override fun serialize(encoder: Encoder, value: StandardField) {
        // Convert the `StandardField` value to its id before serializing it.
        encoder.encodeInt(value.id)
    }

    override fun deserialize(decoder: Decoder): StandardField {
        val id = decoder.decodeInt()
        // Ids outside 1..4 decode as TEAM rather than throwing. For example, 7 becomes TEAM.
        return StandardField.byId(id)
    }
}
