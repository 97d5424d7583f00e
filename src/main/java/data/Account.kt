/*
 * Holds an account record that kotlinx.serialization encodes under short keys, and supplies the
 * id, modification time and deleted flag that Syncable requires.
 */
package data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * The active flag is transient, so it is never encoded and comes back as true after decoding; id
 * and lastModTime have no defaults, so input must contain them.
 */
@Serializable
class Account(
    @SerialName("_id")
    override var id: String,
    @SerialName("n")
    var name: String = "",
    @SerialName("vd")
    var activeDate: Long = 0L,
    @SerialName("np")
    var nextPayDate: Long = 0L,
    @SerialName("pm")
    var paymentMethod: PaymentMethod? = null,
    @SerialName("t")
    var inTrial: Boolean = true,
    @SerialName("a")
    var admins: List<String> = emptyList(),
    @SerialName("m")
    override var lastModTime: Long,
    @SerialName("d")
    override var deleted: Boolean = false,
    @Transient
    var active: Boolean = true,
    @SerialName("mu")
    var maxUsers: Int = 50,
    @SerialName("mut")
    var maxUserTeams: Int = 20,
    @SerialName("mtu")
    val maxTeamUsers: Int = 20,
) : Syncable {

    /**
     * False when paymentMethod is null, otherwise the result of that method's isPaymentSetup.
     */
    val isPaymentSetup: Boolean
        get() = paymentMethod?.isPaymentSetup() == true
}
