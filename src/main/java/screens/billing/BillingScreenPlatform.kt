package screens.billing

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import components.ExplainBlock
import components.TopLabeledItem
import data.PaymentMethod
import unnamed.AppData
import util.PlatformOs

/**
 * Draws nothing unless both conditions hold, so other platforms, and accounts without an Apple
 * transaction, get no row.
 */
@Composable
fun PlatformRow(paymentMethod: PaymentMethod) {
    // Apple subscriptions are only shown on macOS
    if(AppData.nativeProxy.os == PlatformOs.MAC && paymentMethod.appleTransId != null)
        // The content is one shared lambda rather than a new one per call.
        TopLabeledItem(label = "Apple Subscription", content = appleSubscriptionContent )
}

@Composable
fun PaymentOptionsText() {
    // Shown as a fixed explanation above the list of payment options.
    ExplainBlock(text = "You're payment methods are as follows.")
}

// The subscription is managed on the Apple side, so the row only says so.
private val appleSubscriptionContent: @Composable () -> Unit = {
    Text("Your subscription is managed through your Apple account.")
}
