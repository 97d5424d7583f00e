/*
 * Unregisters the "BillingScreen" focus handler from AppData when the effect is disposed.
 */
package screens.billing

import androidx.compose.runtime.DisposableEffectResult
import unnamed.AppData

class BillingScreenFocusDisposable: DisposableEffectResult {
    override fun dispose() {
        AppData.removeFocusHandler("BillingScreen")
    }
}
