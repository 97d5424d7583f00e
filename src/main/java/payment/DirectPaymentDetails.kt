package payment

import kotlinx.serialization.Serializable

/**
 * The payment method on file: its id and a hint to show, such as the card's last digits.
 */
@Serializable
data class DirectPaymentDetails(val methodId: String? = null, val hint: String = "")
