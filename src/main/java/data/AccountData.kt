/*
 * Adapts the generic function-backed reader to the account: one callable fetch returns a single
 * item, and unknown ids get a placeholder.
 */
package data

import dev.gitlive.firebase.functions.HttpsCallableReference
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class AccountData : FunctionDAO<Account>() {
    override val functionName = "getAccount"
    override val typeName = "Account"
    /**
     * 240 minutes, which is 14,400,000 milliseconds.
     */
    override val maxReadInterval = 240.toDuration(DurationUnit.MINUTES).inWholeMilliseconds

    override suspend fun callFunction(call: HttpsCallableReference, lastGetTime: Long): List<Account> {
        call().let {
            // lastGetTime is ignored, and the response always decodes to exactly one account.
            return listOf(it.data<Account>())
        }
    }

    override fun buildUnknownItem(id: String): Account {
        return Account(id = id, name = "Unknown", paymentMethod = PaymentMethod(), lastModTime = 0)
    }


    override fun getItemName(item: Account): String = item.name
}
