/*
 * Hosts the root Compose UI: it picks one screen from the shared AppData load state and the
 * current NavRoute, then draws a stack of dialog lambdas over that screen. A one-time effect
 * publishes showDialog and hideDialog into AppData, so other code can push and pop dialogs. The
 * same effect registers a deeplink handler with the native proxy and installs the
 * TitleBarController callback that switches routes. The route is held in this composable, and
 * TitleBarController.curRoute is kept as a copy of it. Loading the login from cache runs last in
 * that effect, after these hooks are set.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import auth.LoginManager
import components.ActionButton
import components.AppProgressIndicator
import components.bottomBorder
import screens.ConfigScreen
import screens.LoginScreen
import screens.RestartScreen
import screens.board.BoardScreen

@Composable
fun App(proxy: NativeProxy) {
    AppData.init(proxy)

    // Dialogs form a stack held in snapshot state, so adding or removing one recomposes the Box
    // and redraws the stack in insertion order.
    val dialogs = remember { mutableStateListOf<@Composable () -> Unit> () }
    var curRoute by remember { mutableStateOf(NavRoute.BOARD) }

    // Dp.Unspecified turns off the minimum touch-target size that Material3 would otherwise pad
    // small interactive components up to.
    CompositionLocalProvider(LocalMinimumInteractiveComponentSize provides Dp.Unspecified) {
        Box {
            Surface(color = MaterialTheme.colorScheme.background) {
                appRouteContent(route = curRoute)
            }
            // Open dialogs are drawn on top of the current screen
            dialogs.forEach {
                it()
            }
        }
    }

    // The constant key runs this block once when App enters composition, and it is not relaunched
    // on recomposition.
    LaunchedEffect(true) {
        AppData.showDialog = { showDialog(dialogs, it) }
        AppData.hideDialog = { hideDialog(dialogs) }

        AppData.nativeProxy.setDeeplinkHandler(::handleDeeplink)

        TitleBarController.curRoute.value = curRoute

        // Clearing dialogs first stops dialogs opened on the previous screen from staying over the
        // new one, and the copy is then updated so the title bar sees the new route.
        TitleBarController.onRouteChange = {
            dialogs.clear()
            curRoute = it
            TitleBarController.curRoute.value = curRoute
        }

        LoginManager.tryLoadingFromCache()
    }
}

@Composable
private fun appRouteContent(route: NavRoute) {
    Column(Modifier.fillMaxSize()) {
        if (AppData.updateWaiting != null) UpdateBanner()
        val restart = AppData.restartMessage
        // Branches are checked in order, so a restart message wins over login and loading, and the
        // route only matters once the state is LOADED; for example, LOADED with a non-BOARD route
        // shows ConfigScreen.
        when {
            restart != null -> RestartScreen(restart)
            AppData.loadState == AppDataLoadState.LOGIN_REQUIRED -> LoginScreen()
            AppData.loadState != AppDataLoadState.LOADED ->
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { AppProgressIndicator() }
            route == NavRoute.BOARD -> BoardScreen()
            else -> ConfigScreen()
        }
    }
}

@Composable
private fun UpdateBanner(
) {
    // With a restart callback, the banner offers a button that calls it; without one, it only
    // tells the user to restart by hand.
    if (AppData.nativeProxy.restartApp != null) {
        Row(modifier = Modifier
            .fillMaxWidth()
            .background(Color("fff9f8d5".toLong(16)))
            .bottomBorder(2.dp, MaterialTheme.colorScheme.onSurface)
            .padding(20.dp)
            ,
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.Top
        ) {
            Row(Modifier, horizontalArrangement = Arrangement.spacedBy(20.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("New version ${AppData.updateWaiting} is ready.", color = Color("ff333333".toLong(16)))
                ActionButton("Update Now") {
                    AppData.nativeProxy.restartApp!!()
                }
            }
        }
    } else {
        Text(
            "New version ${AppData.updateWaiting} is ready.  Restart Melvero to update.",
            modifier = Modifier
                .fillMaxWidth()
                .background(Color("fff9f8d5".toLong(16)))
                .bottomBorder(2.dp, MaterialTheme.colorScheme.onSurface)
                .padding(20.dp),
            color = Color("ff333333".toLong(16)),
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Only logs the action and path; it does not change the route.
 */
private fun handleDeeplink(action: String, path: String) {
    println("******* Deeplink action: '$action', path '$path'")
}

private fun showDialog(
    dialogs: SnapshotStateList<@Composable () -> Unit>,
    content: @Composable () -> Unit
) {
    dialogs.add(content)
}

private fun hideDialog(
    dialogs: SnapshotStateList<@Composable () -> Unit>
) {
    // Removes the most recently shown dialog, so hiding is last-in first-out; on an empty stack,
    // removeLast throws NoSuchElementException.
    dialogs.removeLast()
}
