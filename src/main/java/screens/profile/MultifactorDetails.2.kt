package screens.profile

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import auth.AuthUserManager

import components.DialogCard
import components.FormColumn

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import unnamed.Logger

@Composable
fun MultiFactorDetails(disable: Boolean, onSuccess: () -> Unit, onCancel: () -> Unit) {
    val qrCode = remember { mutableStateOf("") }
    val secret = remember { mutableStateOf("") }
    val token = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    // Null means no message to show; each submit or disable resets it to null before starting.
    val message = remember { mutableStateOf<String?>(null) }

    DialogCard(
        onOutsideClick = { onCancel() }) {
        FormColumn(modifier = Modifier.padding(20.dp)) {
            MultifactorDetailsContent(
                disable = disable,
                message = message,
                loading = loading,
                onSuccess = onSuccess,
                onCancel = onCancel,
                qrCode = qrCode,
                secret = secret,
                token = token
            )
        }
    }
    // Keyed on a constant, so setup runs once when the dialog enters composition, even when
    // disable is true; it is not repeated on recomposition.
    LaunchedEffect(true) {
        try {
            // The finally block clears loading whether setupMfa returns or throws.
            loading.value = true
            val res = AuthUserManager.setupMfa()
            qrCode.value = res.qrCode
            secret.value = res.secret
        } catch (e: Exception) {
            Logger.error("Trouble setting up mfa settings", e)
            message.value = "There was a problem loading multi-factor settings"
        } finally {
            loading.value = false
        }
    }
}

fun submitMultiFactor(
    message: MutableState<String?>,
    onSuccess: () -> Unit,
    loading: MutableState<Boolean>,
    token: MutableState<String>
) {
    message.value = null
    // MainScope is not tied to the dialog, so the request still finishes and writes to these
    // states after the dialog is dismissed.
    MainScope().launch {
        try {
            loading.value = true

            // A false result counts as a wrong code, shown as "Invalid code"; a thrown exception
            // is shown as a verification failure instead.
            if (AuthUserManager.confirmMfa(token.value)) {
                onSuccess()
            } else {
                message.value = "Invalid code"
            }
        } catch (e: Exception) {
            Logger.error("Unable to verify code", e)
            message.value = "Unable to verify code"
        } finally {
            loading.value = false
        }
    }
}

fun disableMultiFactor(
    message: MutableState<String?>,
    onSuccess: () -> Unit,
    loading: MutableState<Boolean>
) {
    message.value = null
    MainScope().launch {
        try {
            loading.value = true
            AuthUserManager.disableMfa()
            // Reached only when disableMfa returns without throwing.
            onSuccess()
        } catch (e: Exception) {
            Logger.error("Unable to disable multi-factor", e)
            message.value = "Unable to disable multi-factor"
        } finally {
            loading.value = false
        }
    }
}
