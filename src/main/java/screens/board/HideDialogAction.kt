/*
 * A reusable dialog callback that ignores its tag name and calls AppData.hideDialog.
 */
package screens.board

import unnamed.AppData

internal object HideDialogAction : (String) -> Unit {
    override fun invoke(tagName: String) = AppData.hideDialog()
}
