/*
 * Optional payment identifiers, serialized under one-letter keys.
 */
package data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PaymentMethod(
    @SerialName("c") val customerId: String? = null,
    @SerialName("m") val methodId: String? = null,
    @SerialName("a") val appleTransId: String? = null
) {
    /**
     * True if a customer or Apple transaction id is set; methodId alone doesn't count.
     */
    fun isPaymentSetup(): Boolean = customerId != null || appleTransId != null
}
