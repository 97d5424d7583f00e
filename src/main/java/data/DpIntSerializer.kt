/*
 * Stores a Dp as a whole-number Int and reads it back as a Dp.
 */
package data

import androidx.compose.ui.unit.Dp
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlin.math.roundToInt

class DpIntSerializer : KSerializer<Dp> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("Dp", PrimitiveKind.INT)

    override fun serialize(encoder: Encoder, value: Dp) {
        // Rounds to the nearest whole number, so 12.6.dp is stored as 13 and comes back as 13.dp;
        // fractions are lost.
        encoder.encodeInt(value.value.roundToInt())
    }

    override fun deserialize(decoder: Decoder): Dp {
        return Dp(decoder.decodeInt().toFloat())
    }
}
