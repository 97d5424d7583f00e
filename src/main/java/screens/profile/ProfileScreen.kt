/*
 * Renders the signed-in user's profile form: email, name and color edits, a multi-factor toggle,
 * and a password change through dialogs. ProfileScreen creates every piece of form state as
 * remembered MutableState holders and passes them to the helper composables and to save, which
 * read and write them directly. Email edits and color picks set modified, which shows a Save
 * button. save sends the profile through UserManager in a coroutine and turns auth failures into
 * messages. When a verification code is required, showCodeBox shows a code field and locks the
 * email until a save succeeds.
 */
package screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import auth.AuthException
import auth.AuthExceptionReason

import components.ActionButton
import components.BasicTextField
import components.ButtonRow
import components.ColorPicker
import components.ErrorMessage
import components.FormColumn
import components.FormValidationException
import components.LeftLabeledItem

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import unnamed.AppData
import unnamed.UserManager

@Composable
fun ProfileScreen() {
    // Seeded from AppData.user only on first composition; after that it changes only through
    // mfToggleDialog's onSuccess.
    val mfEnabled = remember { mutableStateOf(AppData.user.multiFactorEnabled) }

    val email = remember { mutableStateOf(AppData.user.email) }
    // Starts empty, so the first save with a new email sends a null code and lets the server ask
    // for one.
    val code = remember { mutableStateOf("") }
    val name = remember { mutableStateOf(AppData.user.name) }
    // Stored without the leading '#'
    val color = remember { mutableStateOf(AppData.user.color.substring(1)) }
    val showColorPicker = remember { mutableStateOf(false) }
    // Gates the Save row; only a successful updateProfile clears it, so a failed save leaves Save
    // visible.
    val modified = remember { mutableStateOf(false) }
    // Holds both error and success text, for example the password-changed notice, and ErrorMessage
    // shows whichever is set.
    val message = remember { mutableStateOf<String?>(null) }
    val inProgress = remember { mutableStateOf(false) }
    val showCodeBox = remember { mutableStateOf(false) }

    FormColumn {
        message.value?.let { ErrorMessage(message = it) }

        Row(modifier = Modifier.padding(bottom = 20.dp), verticalAlignment = Alignment.Top) {
            ActionButton("Change Password") {
                AppData.showDialog{ changePasswordDialog(message) }
            }
        }

        LeftLabeledItem(label = "Multi-factor Auth") {
            mfAuthLabelContent(mfEnabled)
        }

        Row(modifier = Modifier.padding(bottom = 20.dp), verticalAlignment = Alignment.Top) {
            ActionButton(if (mfEnabled.value) "Disable Multi-factor Auth" else "Enable Multi-factor Auth") {
                AppData.showDialog { mfToggleDialog(mfEnabled, message) }
            }
        }

        // Appears only after save sees MF_TOKEN_REQUIRED or INVALID_CODE, and hides again once a
        // save succeeds.
        if (showCodeBox.value) {LeftLabeledItem(label = "Verification Code") {
            verificationCodeContent(code)
        } }

        LeftLabeledItem(label = "Email") { emailContent(email, showCodeBox, modified) }
        LeftLabeledItem(label = "Name") { ProfileScreenNameField(name, modified)() }
        LeftLabeledItem(label = "Color") { ProfileScreenColorSwatch(color, showColorPicker)()}

        // onChange stores the picked hex without '#', marks the form modified and closes the
        // picker. onCancel only closes it, so the previous color stays.
        if (showColorPicker.value) {
            ColorPicker(
                hexColor = color.value,
                onCancel = { showColorPicker.value = false },
                onChange = { selectedColor ->
                    color.value = selectedColor
                    modified.value = true
                    showColorPicker.value = false
                })
        }

        if (modified.value) {
            ButtonRow(inProgress.value, Arrangement.Start) {
                buttonRowContent(message, inProgress, name, color, email, code, modified, showCodeBox)
            }
        }
    }
}

fun save(
    message: MutableState<String?>,
    inProgress: MutableState<Boolean>,
    name: MutableState<String>,
    color: MutableState<String>,
    email: MutableState<String>,
    code: MutableState<String>,
    modified: MutableState<Boolean>,
    showCodeBox: MutableState<Boolean>,
) {
    // Cleared before launching so a stale error does not linger while the new request runs.
    message.value = null
    // MainScope runs on the main dispatcher, so the state writes inside the coroutine happen on
    // the UI thread.
    MainScope().launch {
        try {
            inProgress.value = true
            // '#' is added back for the stored color. Email is sent only when it differs from
            // AppData.user.email: an unchanged address goes as null. An empty code also goes as
            // null.
            UserManager.updateProfile(
                name.value,
                "#" + color.value,
                if (email.value != AppData.user.email) email.value else null,
                if (code.value.isEmpty()) null else code.value
            )
            modified.value = false
            showCodeBox.value = false
            code.value = ""
        } catch (e: FormValidationException) {
            message.value = e.message
        } catch (e: AuthException) {
            // Showing the code box also disables the email field, so the code is entered for the
            // address it was sent to.
            if (e.reason == AuthExceptionReason.MF_TOKEN_REQUIRED) {
                showCodeBox.value = true
                message.value =
                    "We've sent a verification code to your new email address.\nPlease enter it below and resubmit."
            } else if (e.reason == AuthExceptionReason.INVALID_CODE) {
                // code.value is kept here, so the user can correct the rejected code and resubmit.
                showCodeBox.value = true
                message.value = "The verification code is invalid."
            } else {
                message.value = e.message
            }
        } finally {
            // Runs on success and on every caught or escaping exception, so the row never stays
            // busy.
            inProgress.value = false
        }
    }
}

@Composable
private fun changePasswordDialog(message: MutableState<String?>) {
    PasswordChangeDetails(
        onSuccess = {
            AppData.hideDialog()
            message.value = "Your password has been changed."
        },
        onCancel = { AppData.hideDialog() }
    )
}

@Composable
private fun mfAuthLabelContent(mfEnabled: MutableState<Boolean>) {
    Text(if (mfEnabled.value) "Enabled" else "Disabled")
}

@Composable
private fun mfToggleDialog(mfEnabled: MutableState<Boolean>, message: MutableState<String?>) {
    // When multi-factor auth is enabled, the dialog opens in disable mode. onSuccess flips the
    // flag first and then picks the message from the new value: true becomes false, which shows
    // "disabled".
    MultiFactorDetails(
        disable = mfEnabled.value,
        onSuccess = {
            AppData.hideDialog()
            mfEnabled.value = !mfEnabled.value
            message.value = if (mfEnabled.value) "Multi-factor auth has been enabled." else "Multi-factor auth has been disabled."
        },
        onCancel = { AppData.hideDialog() }
    )
}

@Composable
private fun verificationCodeContent(code: MutableState<String>) {
    BasicTextField(
        modifier = Modifier.width(175.dp),
        value = code.value,
        onValueChange = { code.value = it },
    )
}

/**
 * Locked while a verification code is pending, so the code stays for the address it was sent to.
 */
@Composable
private fun emailContent(email: MutableState<String>, showCodeBox: MutableState<Boolean>, modified: MutableState<Boolean>) {
    // Any keystroke marks the form modified, even if the text returns to the original. save then
    // sends null for an email equal to the current one.
    BasicTextField(
        modifier = Modifier.width(175.dp),
        value = email.value,
        enabled = !showCodeBox.value,
        onValueChange = {
            modified.value = true
            email.value = it
        },
    )
}

@Composable
private fun buttonRowContent(
    message: MutableState<String?>,
    inProgress: MutableState<Boolean>,
    name: MutableState<String>,
    color: MutableState<String>,
    email: MutableState<String>,
    code: MutableState<String>,
    modified: MutableState<Boolean>,
    showCodeBox: MutableState<Boolean>,
) {
    // Passes every state holder through unchanged, because save both reads and resets them.
    ActionButton("Save") {
        save(message, inProgress, name, color, email, code, modified, showCodeBox)
    }
}
