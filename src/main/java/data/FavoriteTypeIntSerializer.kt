/*
 * Serializes FavoriteType as a bare integer: serialize writes the enum's id, and deserialize maps
 * the integer it reads back through byId.
 */
package data

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class FavoriteTypeIntSerializer : KSerializer<FavoriteType> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("FavoriteType", PrimitiveKind.INT)

    override fun serialize(encoder: Encoder, value: FavoriteType) = encoder.encodeInt(value.id)

    /**
     * Integers other than 1, including unknown ones, decode as DASHBOARD.
     */
    override fun deserialize(decoder: Decoder): FavoriteType = FavoriteType.byId(decoder.decodeInt())
}
