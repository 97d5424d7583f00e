package screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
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
    val mfEnabled = remember { mutableStateOf(AppData.user.multiFactorEnabled) }

    val email = remember { mutableStateOf(AppData.user.email) }
    val code = remember { mutableStateOf("") }
    val name = remember { mutableStateOf(AppData.user.name) }
    // Stored without the leading '#'
    val color = remember { mutableStateOf(AppData.user.color.substring(1)) }
    val showColorPicker = remember { mutableStateOf(false) }
    val modified = remember { mutableStateOf(false) }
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

        // Shown only after a save asks for a verification code.
        if (showCodeBox.value) {LeftLabeledItem(label = "Verification Code") {
            verificationCodeContent(code)
        } }

        LeftLabeledItem(label = "Email") { emailContent(email, showCodeBox, modified) }
        LeftLabeledItem(label = "Name") { nameContent(name, modified) }
        LeftLabeledItem(label = "Color") { colorContent(color, showColorPicker)}

        if (showColorPicker.value) {
            ColorPicker(
                curColor = color.value,
                onCancel = { showColorPicker.value = false },
                onDone = { selectedColor ->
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
    message.value = null
    // Launched on MainScope rather than the composition, so the update keeps running if the screen
    // leaves composition; the state it writes is the caller's.
    MainScope().launch {
        try {
            inProgress.value = true
            // The color is stored without its '#', so it is restored here; e.g. "ff8800" is sent
            // as "#ff8800".
            UserManager.updateProfile(
                name.value,
                "#" + color.value,
                if (email.value != AppData.user.email) email.value else null,
                if (code.value.isEmpty()) null else code.value
            )
            // Cleared only on success, which hides the save button and the code box; any failure
            // leaves both for a retry.
            modified.value = false
            showCodeBox.value = false
        } catch (e: FormValidationException) {
            message.value = e.message
        } catch (e: AuthException) {
            // A missing or wrong code keeps the form modified and shows the code box, so the user
            // can enter the code and press save again.
            if (e.reason == AuthExceptionReason.MF_TOKEN_REQUIRED) {
                showCodeBox.value = true
                message.value =
                    "We've sent a verification code to your new email address.\nPlease enter it below and resubmit."
            } else if (e.reason == AuthExceptionReason.INVALID_CODE) {
                showCodeBox.value = true
                message.value = "The verification code is invalid."
            } else {
                message.value = e.message
            }
        } finally {
            // Runs on every outcome, including an uncaught exception, so the button row never
            // stays stuck in progress.
            inProgress.value = false
        }
    }
}
