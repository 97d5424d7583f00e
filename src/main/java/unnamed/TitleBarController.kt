/*
 * Holds single shared Compose state for the title bar (sign-in and offline flags, current route,
 * title and extra buttons) that any caller can read or replace.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object TitleBarController {

    var signedIn: MutableState<Boolean> = mutableStateOf(false)
    var curRoute: MutableState<NavRoute> = mutableStateOf(NavRoute.BOARD)
    /**
     * Plain callback rather than observable state, and it does nothing until assigned.
     */
    var onRouteChange: (NavRoute) -> Unit = {}
    var customButtons: MutableState<@Composable () -> Unit> = mutableStateOf<@Composable () -> Unit>({})
    var title: MutableState<@Composable () -> Unit> = mutableStateOf<@Composable () -> Unit>({})
    var offline: MutableState<Boolean> = mutableStateOf(false)
}
