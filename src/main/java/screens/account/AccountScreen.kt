/*
 * Shows the account's id and, once a freshness check of the account data finishes, offers admins a
 * way to close the account. AccountScreen and CloseAccountDialog share two state holders: waiting
 * switches the screen between a spinner and its content, and errorMsg carries a failed closing
 * back to the screen. The dialog sets waiting while it stops data sync, calls the server function
 * and logs out, then clears waiting in every outcome.
 */
package screens.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import auth.LoginManager

import components.AppProgressIndicator
import components.ActionButton
import components.ConfirmDialog
import components.ExplainBlock
import components.LeftLabeledText

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.functions.functions

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import unnamed.AppData
import unnamed.Logger

@Composable fun AccountScreen() {
    // Starts true so the spinner shows until the effect below has checked the account data.
    val waiting = remember { mutableStateOf(true) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    // Stays false when the account data has no items, so the Close Account button never appears
    // then.
    val userIsAdmin = remember { mutableStateOf(false) }

    Column(verticalArrangement = Arrangement.spacedBy(20.dp),
           horizontalAlignment = Alignment.Start) {

        ExplainBlock("Account Details")

        LeftLabeledText("Account Id", AppData.user.account)

        if (waiting.value) {
            Row (
                modifier = Modifier
                    .padding(top = 20.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                AppProgressIndicator()
            }
            // Weight 1f takes the Column's remaining height, here keeping the spinner row at the
            // top.
            Spacer(Modifier.weight(1f))
        }
        else {
            if (userIsAdmin.value) {
                errorMsg.value?.let { Text(it) }
                // Fills the remaining height so the button sits at the bottom of the Column.
                Spacer(Modifier.weight(1f))
                // Remembered once; it captures the remembered state holders, so the dialog writes
                // to the states this screen reads.
                val onClick = remember { { AppData.showDialog { CloseAccountDialog(waiting, errorMsg) } } }
                ActionButton("Close Account", onClick = onClick)
            }
        }
    }

    // A constant key runs this once when the screen enters composition, not on each recomposition.
    LaunchedEffect(true) {
        AppData.accountData.verifyFreshness()
        if (AppData.accountData.items.isNotEmpty()) {
            val account = AppData.accountData.item
            userIsAdmin.value = account.admins.contains(AppData.user.id)
        }
        // Cleared even when there are no items, so the screen never stays on the spinner.
        waiting.value = false
    }
}

/**
 * Asks before closing. On confirm the account is closed on the server and the user logged out;
 * a failure is left in errorMsg for the account screen to show.
 */
@Composable
fun CloseAccountDialog(waiting: MutableState<Boolean>, errorMsg: MutableState<String?>) {
    ConfirmDialog("Close your account?", "All users and data of this account will be deleted. This can't be undone.") {
        Row(horizontalArrangement = Arrangement.spacedBy(20.dp)) {
            ActionButton("Cancel") { AppData.hideDialog() }
            ActionButton("Close Account") {
                AppData.hideDialog()
                errorMsg.value = null
                waiting.value = true
                // MainScope is not tied to this composition, so closing goes on after the dialog
                // is hidden.
                MainScope().launch {
                    try {
                        // Sync stops first, so no snapshot of the closing account arrives after logout.
                        AppData.disconnectDataSync()
                        Firebase.functions("us-west1")
                            .httpsCallable("closeAccount")
                            .invoke()
                        // Reached only if the callable returns without throwing.
                        LoginManager.logout("Your account has been closed.")
                    } catch (e: Exception) {
                        Logger.error("Unable to close account", e)
                        errorMsg.value = "Unable to close account"
                    } finally {
                        // Runs on success and on failure, so the screen leaves the spinner either
                        // way.
                        waiting.value = false
                    }
                }
            }
        }
    }
}
