/*
 * Shows the settings area: one content column that renders the screen picked by
 * TitleBarController's current route, plus a title bar whose hamburger dropdown lists the routes.
 * ConfigScreen reads curRoute and, on entering composition, installs ConfigScreenTitle as the
 * title bar content. Picking a dropdown entry built by NavigationContent closes the menu and
 * passes the route to TitleBarController.onRouteChange. NavigationContent shows or hides groups of
 * links by platform. Its Logout entry switches to the board route before logging out on a
 * background coroutine.
 */
package screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import auth.LoginManager
import components.NavLink
import components.bottomBorder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import screens.account.AccountScreen
import screens.billing.BillingScreen
import screens.importexport.ExportScreen
import screens.importexport.ImportScreen
import screens.invite.InviteScreen
import screens.profile.ProfileScreen
import screens.team.TeamsScreen
import screens.user.UsersScreen
import theme.primaryOnBackground
import unnamed.AppData
import unnamed.NavRoute
import unnamed.TitleBarController
import util.PlatformOs

@Composable fun ConfigScreen() {
    // remember keeps the same TitleBarController.curRoute object across recompositions. Reading it
    // through the delegate makes the when below depend on it.
    val curRoute by remember { TitleBarController.curRoute }
    // ConfigScreen owns the dropdown's open flag and hands it to ConfigScreenTitle. The flag
    // therefore lives in this composition, not inside the title lambda.
    val titleMenuExpanded = remember { mutableStateOf(false) }

    fun onNavSelect(route: NavRoute) {
        TitleBarController.onRouteChange(route)
    }

    Box(contentAlignment = Alignment.TopStart) {
        Row(
            modifier = Modifier.fillMaxWidth().fillMaxHeight(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // Main screen column
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .background(MaterialTheme.colorScheme.background)
                        .padding(horizontal = 10.dp, vertical = 20.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Gives every child screen a default text style of bodyMedium in the
                    // onBackground color. A screen's Text uses it unless it sets its own style.
                    CompositionLocalProvider(LocalTextStyle provides MaterialTheme.typography.bodyMedium.copy(color = MaterialTheme.colorScheme.onBackground)) {
                        // USERS and any route not listed, such as BOARD, fall through to
                        // UsersScreen.
                        when (curRoute) {
                            NavRoute.TEAMS -> TeamsScreen()
                            NavRoute.INVITES -> InviteScreen()
                            NavRoute.ACCOUNT -> AccountScreen()
                            NavRoute.BILLING -> BillingScreen()
                            NavRoute.PROFILE -> ProfileScreen()
                            NavRoute.IMPORT -> ImportScreen()
                            NavRoute.EXPORT -> ExportScreen()
                            else -> UsersScreen()  // Includes NavRoute.USERS route
                        }
                    }
                }
            }
        }
    }

    // The key is a constant, so this runs when ConfigScreen enters composition and again only if
    // it leaves and re-enters. It replaces the shared title bar content with this screen's title.
    LaunchedEffect(true) {
        TitleBarController.title.value = { ConfigScreenTitle(titleMenuExpanded, curRoute) }
        // Sets an empty lambda so that no extra buttons remain from the screen shown before.
        TitleBarController.customButtons.value = {}
    }
}

/**
 * The icon toggles the shared flag, and the DropdownMenu in the same Box anchors beside it.
 * Dismissing the menu or choosing an entry sets the flag back to false.
 */
@Composable
private fun ConfigScreenTitle(titleMenuExpanded: MutableState<Boolean>, curRoute: NavRoute) {
    Box {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { titleMenuExpanded.value = !titleMenuExpanded.value }) {
                Icon(Icons.Default.Menu, contentDescription = "Menu")
            }
            Text(curRoute.label)
        }
        DropdownMenu(expanded = titleMenuExpanded.value, onDismissRequest = { titleMenuExpanded.value = false }) {
            NavigationContent(Modifier.padding(horizontal = 10.dp)) { route ->
                titleMenuExpanded.value = false
                TitleBarController.onRouteChange(route)
            }
        }
    }
}

/**
 * Lists route links in groups separated by NavSpacer, and each route link reports its route
 * through onSelect. Logout does not go through onSelect.
 */
@Composable
internal fun NavigationContent(modifier: Modifier = Modifier, onSelect: (NavRoute) -> Unit) {
    val color = MaterialTheme.colorScheme.primaryOnBackground(4)
    val lineColor = color.copy(alpha = 0.4f)
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = modifier
    ) {
        RouteNavLink(NavRoute.INVITES, color, onSelect)
        RouteNavLink(NavRoute.PROFILE, color, onSelect)
        RouteNavLink(NavRoute.TEAMS, color, onSelect)

        NavSpacer(lineColor)

        RouteNavLink(NavRoute.ACCOUNT, color, onSelect)
        // For example, on ANDROID the BILLING and USERS links are omitted. On MAC both appear,
        // together with the export group below.
        if (AppData.nativeProxy.os != PlatformOs.ANDROID) {
            RouteNavLink(NavRoute.BILLING, color, onSelect)
            RouteNavLink(NavRoute.USERS, color, onSelect)
        }
        // On any OS other than MAC or WINDOWS, the export/import group and its leading spacer are
        // left out.
        if (AppData.nativeProxy.os == PlatformOs.MAC || AppData.nativeProxy.os == PlatformOs.WINDOWS) {
            NavSpacer(lineColor)
            RouteNavLink(NavRoute.EXPORT, color, onSelect)
            RouteNavLink(NavRoute.IMPORT, color, onSelect)
        }

        NavSpacer(lineColor)

        // remember has no keys, so the click lambda is built once. The route change happens at
        // once. LoginManager.logout runs in a new CoroutineScope on Dispatchers.Default, which is
        // not tied to this composition.
        NavLink(
            text = "Logout",
            color = color,
            onClick = remember { { TitleBarController.onRouteChange(NavRoute.BOARD); CoroutineScope(Dispatchers.Default).launch { LoginManager.logout() } } }
        )
    }
}

/**
 * Draws the divider between link groups, inset 10dp horizontally, using bottomBorder between 5dp
 * and 10dp of bottom padding.
 */
@Composable
private fun NavSpacer(color: Color) {
    Spacer(Modifier.fillMaxWidth()
        .padding(horizontal = 10.dp)
        .padding(bottom = 5.dp)
        .bottomBorder(1.dp, color)
        .padding(bottom = 10.dp)
    )
}

/**
 * Keying remember on route and onSelect rebuilds the click lambda only when one of them changes.
 * Otherwise the link receives the same lambda instance on every recomposition.
 */
@Composable
private fun RouteNavLink(route: NavRoute, color: Color, onSelect: (NavRoute) -> Unit) {
    NavLink(
        text = route.label,
        color = color,
        onClick = remember(route, onSelect) { { onSelect(route) } }
    )
}
