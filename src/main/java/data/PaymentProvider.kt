/*
 * Payment providers, each with a fixed integer code used as its serialized form.
 */
package data

import kotlinx.serialization.Serializable

@Serializable(with = PaymentProviderIntSerializer::class)
enum class PaymentProvider(var id: Int) {
    TRIAL(0),
    APPLE(1),
    GOOGLE(2),
    STRIPE(3);
    companion object {
        /**
         * Unknown codes, e.g. 9 or -1, map to STRIPE.
         */
        fun byId(id: Int): PaymentProvider {
            return when(id) {
                0 -> TRIAL
                1 -> APPLE
                2 -> GOOGLE
                else -> STRIPE
            }
        }
    }
}
