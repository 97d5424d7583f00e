/*
 * Holds one account's payment as a syncable record, serialized under short keys such as "_id" and
 * "ac".
 */
package data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id and account are required; absent keys decode to zero, TRIAL or false, and provider is
 * encoded through PaymentProviderIntSerializer.
 */
@Serializable
data class Payment(
    @SerialName("_id") override var id: String,
    @SerialName("ac") var account: String,
    @SerialName("pd") var date: Long = 0L,
    @SerialName("am") var amount: Int = 0,
    @Serializable(PaymentProviderIntSerializer::class)
    @SerialName("p") var provider: PaymentProvider = PaymentProvider.TRIAL,
    @SerialName("f") var isFamily: Boolean = false,
    @SerialName("m") override var lastModTime: Long = 0L,
    @SerialName("d") override var deleted: Boolean = false,
) : Syncable
