/*
 * Encodes PaymentProvider as its integer id and decodes the read integer through byId.
 */
package data

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class PaymentProviderIntSerializer : KSerializer<PaymentProvider> {
    /**
     * Declared INT so formats encode the enum as a number, not a name.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("PaymentProvider", PrimitiveKind.INT)
    override fun serialize(encoder: Encoder, value: PaymentProvider) = encoder.encodeInt(value.id)
    /**
     * An unrecognized integer decodes to STRIPE rather than failing.
     */
    override fun deserialize(decoder: Decoder): PaymentProvider = PaymentProvider.byId(decoder.decodeInt())
}
