/*
 * Declares a handler that syncs payment details for a payment provider id.
 */
package unnamed

interface SubscriptionHandler {
    val paymentProviderId: String

    suspend fun syncPaymentDetails(paymentProviderId: String)
}
