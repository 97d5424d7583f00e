/*
 * Lists the users that belong to the signed-in user's account and opens a dialog to add, edit or
 * delete one. UsersScreen reads account and user-relation data from the shared AppData store, and
 * each click builds a User value that it hands to UserDetails inside AppData.showDialog.
 * UserDetails keeps edits in local Compose state and writes them into that User only when the
 * dialog closes. Saving goes through UserManager on a coroutine, and the dialog closes through its
 * onSave callback. deleteUser reports a failure back to the dialog through setter lambdas.
 */
package screens.user

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import components.AppProgressIndicator
import components.BasicPasswordField
import components.BasicTextField
import components.ClearIconButton
import components.DialogCard
import components.ErrorMessage
import components.ExplainBlock
import components.FormValidationException
import components.LeftLabeledItem

import data.Account
import data.User

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import unnamed.AppData
import unnamed.Logger
import unnamed.UserManager

@Composable
fun UsersScreen() {
    // remember is keyed on the account items, so a reload of account data gives a fresh admin id
    // set, which tags names with "(Admin)".
    val admins by remember(AppData.accountData.items) { mutableStateOf(AppData.accountData.item.admins) }
    // Recomputed only when the user-relation items change, keeping just the users of the signed-in
    // user's account.
    val users = remember(AppData.relUserData.items) { AppData.relUserData.findAccountUsers(AppData.user.account) }
    // Holds the billing notice shown above the list; nothing in this function sets it back to
    // null.
    var message by remember { mutableStateOf<String?>(null) }

    // Admin status is read from the current account data at click time, not from the admins state
    // above. If the user is the only admin, adminEditEnabled is false, which hides the admin
    // checkbox. Example: admins = {a} and user a gives isAdmin true and size 1, so isOnlyAdmin is
    // true.
    fun showUserDetails(user: User) {
        AppData.showDialog {
            val isAdmin = AppData.accountData.item.admins.contains(user.id)
            val isOnlyAdmin = isAdmin && AppData.accountData.item.admins.size == 1

            // onSave only hides the dialog, so a finished save, an unmodified close and Cancel all
            // end the same way.
            UserDetails(user.copy(), !isOnlyAdmin, isAdmin) { AppData.hideDialog() }
        }
    }

    Box(modifier = Modifier.fillMaxWidth()) {
        Column {
            if (message != null) ErrorMessage(message!!)
            ExplainBlock(
                "These users are owned by and paid for through this account.\n" +
                        "Only account admins can do anything on this page."
            )
            Row(modifier = Modifier.height(IntrinsicSize.Min)) {
                // Checks run in order: billing first, then the user limit, then an empty form.
                // Example: with maxUsers 5 and five listed users, the limit message is shown. The
                // empty id makes UserDetails treat the value as a new user.
                ClearIconButton(Icons.Default.Add, "Add User") {
                    if (!(AppData.accountData.item as Account).isPaymentSetup)
                        message =
                            "To add more users, you need to setup billing on your account."
                    else if (users.size >= (AppData.accountData.item as Account).maxUsers) AppData.showDialogMessage(
                        """
                            This account can currently have up to ${(AppData.accountData.item as Account).maxUsers} users.
                            Email support@app.example to request a higher limit.
                        """.trimIndent()
                    )
                    else showUserDetails(User("", "", "", "", "#dddddd", ""))
                }
            }

            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(10.dp)
            ) {
                items(users) { user ->
                    Text(
                        if (admins.contains(user.id)) "${user.name} (Admin)" else user.name,
                        modifier = Modifier.clickable { showUserDetails(User(user.id, user.name, user.email, user.account ?: "", user.color, "", teams = user.teams)) }
                    )
                }
            }
        }
    }
}

@Composable
fun UserDetails(user: User, adminEditEnabled: Boolean, initIsAdmin: Boolean, onSave: () -> Unit) {
    // Has no key, so create versus edit is fixed when the dialog first composes.
    val isCreate = remember { user.id.isEmpty() }
    var name by remember { mutableStateOf(user.name) }
    var email by remember { mutableStateOf(user.email) }
    var changePass by remember { mutableStateOf(false) }
    var pass by remember { mutableStateOf("") }
    var isAdmin by remember { mutableStateOf(initIsAdmin) }
    var saving by remember { mutableStateOf(false) }
    var modified by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }

    val nameFocusRequester = FocusRequester()
    val emailFocusRequester = FocusRequester()
    val passFocusRequester = FocusRequester()

    // Called only from save, so Cancel leaves the passed User unchanged.
    fun fillUser() {
        user.account = AppData.user.account
        user.name = name.trim()
        user.email = email.trim()
    }

    fun save() {
        // save is the card's close handler. Toggling only the Change Password box does not set
        // modified, so closing after that closes without saving.
        if (!modified) { saving = false; onSave(); return }
        MainScope().launch {
            message = null
            saving = true
            try {
                fillUser()
                // A create always sends the password. An update sends it only while changePass is
                // checked, and otherwise passes null.
                if (isCreate) UserManager.createUser(user, pass, isAdmin)
                else UserManager.updateUser(user, if (changePass) pass else null, isAdmin)
                // Reloads account data only when the admin flag changed; that reload changes the
                // key of the admins state in UsersScreen.
                if (isAdmin != initIsAdmin) AppData.accountData.loadLatestData()

                saving = false
                pass = ""
                changePass = false
                onSave()
            } catch (e: FormValidationException) {
                message = e.message
                saving = false
            } catch (e: Exception) {
                message = e.message ?: "Unable to save user"
                Logger.error(message!!, e)
                saving = false
            }
        }
    }

    DialogCard(onClose = ::save) {
        // The spinner replaces the whole form while a save or delete runs.
        if (saving) {
            Row(modifier = Modifier.padding(vertical = 20.dp).fillMaxWidth(), horizontalArrangement = Arrangement.SpaceAround) {
                AppProgressIndicator()
            }
        } else {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // On the signed-in user's own record, the dialog shows only read-only name and
                // email, with no password, admin or delete controls.
                if (AppData.user.id != user.id) {
                    // Cancel calls onSave directly, closing the dialog without retrying the failed
                    // save.
                    if(message != null) {
                        Row(modifier = Modifier.padding(bottom = 30.dp).fillMaxWidth(), horizontalArrangement = Arrangement.SpaceAround) {
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                Text(message!!);
                                Text("Cancel", modifier = Modifier.clickable { onSave() }.padding(top = 5.dp).semantics { role = Role.Button }, color = MaterialTheme.colorScheme.primary)
                            }
                        }
                    }

                    LeftLabeledItem(label = "Name") {
                        // Each field edit sets modified, which decides whether closing the dialog
                        // saves.
                        nameInput(nameFocusRequester, emailFocusRequester, name, modified, {
                            name = it
                            modified = true
                        })
                    }
                    LeftLabeledItem(label = "Email") {
                        emailInput(emailFocusRequester, nameFocusRequester, passFocusRequester, email, modified, {
                            email = it
                            modified = true
                        })
                    }
                    if (!isCreate) {
                        LeftLabeledItem(label = "Change Password") {
                            changePasswordCheckbox(changePass) {
                                changePass = it
                            }
                        }
                    }
                    // A new user always needs a password field; an existing user shows it only
                    // after Change Password is checked.
                    if (isCreate || changePass) {
                        LeftLabeledItem(label = "Password") {
                            passwordInput(passFocusRequester, emailFocusRequester, pass, modified, {
                                pass = it
                                modified = true
                            })
                        }
                    }
                    if (adminEditEnabled) {
                        LeftLabeledItem(label = "Account Admin") {
                            accountAdminCheckbox(isAdmin, modified) {
                                isAdmin = it
                                modified = true
                            }
                        }
                    }

                    if (!isCreate) {
                        Row(modifier = Modifier.fillMaxWidth().padding(top = 10.dp), horizontalArrangement = Arrangement.End) {
                            // Hidden for an empty id and for the signed-in user. saving is set
                            // before the launch so the spinner appears at once.
                            if (user.id != "" && user.id != AppData.user.id) ClearIconButton(Icons.Default.Delete, "Delete User") {
                                saving = true
                                MainScope().launch {
                                    // message and saving are passed as setters, so a failed delete
                                    // shows its message and the form again.
                                    deleteUser(user, onSave, { message = it }, { saving = it })
                                }
                            }
                        }
                    }
                } else {
                    LeftLabeledItem(label = "Name") { nameReadOnly(user) }
                    LeftLabeledItem(label = "Email") { emailReadOnly(user) }
                }
            }
        }
    }
    // The constant key makes this run once, when the dialog enters composition.
    LaunchedEffect(true) {
        AppData.relUserData.verifyFreshness()
    }
}

/**
 * Focus moves from name to email; the email field links back to name and on to the password field.
 */
@Composable
private fun nameInput(focusThis: FocusRequester, focusAfter: FocusRequester, name: String, modified: Boolean, onChange: (String) -> Unit) {
    BasicTextField(value = name, focusThis = focusThis, focusAfter = focusAfter, onValueChange = onChange)
}

@Composable
private fun emailInput(focusThis: FocusRequester, focusBefore: FocusRequester, focusAfter: FocusRequester, email: String, modified: Boolean, onChange: (String) -> Unit) {
    // Email and password fields share a fixed 175dp width.
    BasicTextField(
        modifier = Modifier.width(175.dp),
        value = email,
        focusThis = focusThis,
        focusBefore = focusBefore,
        focusAfter = focusAfter,
        onValueChange = onChange,
    )
}

@Composable
private fun passwordInput(focusThis: FocusRequester, focusBefore: FocusRequester, pass: String, modified: Boolean, onChange: (String) -> Unit) {
    BasicPasswordField(
        modifier = Modifier.width(175.dp),
        value = pass,
        focusThis = focusThis,
        focusBefore = focusBefore,
        onValueChange = onChange,
    )
}

@Composable
private fun changePasswordCheckbox(checked: Boolean, onChange: (Boolean) -> Unit) {
    Checkbox(checked = checked, onCheckedChange = onChange)
}

@Composable
private fun accountAdminCheckbox(isAdmin: Boolean, modified: Boolean, onChange: (Boolean) -> Unit) {
    Checkbox(checked = isAdmin, onCheckedChange = onChange)
}

@Composable
private fun nameReadOnly(user: User) {
    Text(user.name)
}

@Composable
private fun emailReadOnly(user: User) {
    Text(user.email)
}

/**
 * message and saving set the dialog's state, so a failure is shown and the dialog leaves its
 * spinner.
 */
private suspend fun deleteUser(user: User, onDone: () -> Unit, message: (String?) -> Unit, saving: (Boolean) -> Unit) {
    // onDone runs only after UserManager.deleteUser returns without throwing.
    try {
        UserManager.deleteUser(user.id)
        onDone()
    } catch (e: Exception) {
        // On failure the error is logged, its message is shown, and saving is cleared so the form
        // returns in place of the spinner.
        Logger.error("Unable to delete user", e)
        message(e.message ?: "Unable to delete user")
        saving(false)
    }
}
