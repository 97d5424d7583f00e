/*
 * Serializable record tying a customer to a payment method under one-letter keys; id, modification
 * time and deletion flag implement Syncable.
 */
package data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class PaymentConfig(
    @SerialName("_id") override var id: String,
    @SerialName("c") var customer: String,
    @SerialName("p") var paymentMethod: String,
    @SerialName("m") override var lastModTime: Long,
    @SerialName("d") override var deleted: Boolean = false
): Syncable {}
