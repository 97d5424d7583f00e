/*
 * Holds a payment provider and its id, which serialize under the short keys pp and pi instead of
 * the property names.
 */
package unnamed

import data.PaymentProvider
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UpdateStorePaymentMethodRequest (
    @SerialName("pp") var paymentProvider: PaymentProvider,
    @SerialName("pi") var paymentProviderId: String

)
