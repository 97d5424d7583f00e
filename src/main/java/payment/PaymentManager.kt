package payment

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.functions.functions
import dev.gitlive.firebase.functions.httpsCallable

/**
 * Both calls target the "us-west1" region; the callable functions must be deployed there, or the
 * calls fail. Results decode with no fallback, so a decode error propagates.
 */
object PaymentManager {

    // Calls the "initEditPayment" cloud function and decodes its result as a string
    suspend fun initEditPayment(): String =
        Firebase.functions("us-west1")
            .httpsCallable("initEditPayment")
            .invoke()
            .data()

    // Calls the "getDirectPaymentMethod" cloud function and decodes its result
    // into the payment details
    suspend fun retrievePaymentDetails(): DirectPaymentDetails =
        Firebase.functions("us-west1").httpsCallable("getDirectPaymentMethod")
            .invoke()
            .data()


}
