/*
 * Encodes BoardView as its bare integer id instead of the enum name; decoding goes through
 * BoardView.byId, so an unknown number becomes SWIMLANE.
 */
package data

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class BoardViewIntSerializer : KSerializer<BoardView> {
    /**
     * Declared as a primitive INT so formats write the field as a plain number.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("BoardView", PrimitiveKind.INT)

    override fun serialize(encoder: Encoder, value: BoardView) {
        encoder.encodeInt(value.id)
    }

    override fun deserialize(decoder: Decoder): BoardView {
        return BoardView.byId(decoder.decodeInt())
    }
}
