/*
 * Draws the top bar from state held in TitleBarController. Nothing shows until the user is signed
 * in. After that it shows a centred title slot, a slot for custom buttons and one navigation
 * button. On the board route that button leads to teams, and it is hidden when offline. On any
 * other route it leads back to the board. Clicks go through TitleBarController.onRouteChange.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.WidthNormal
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import components.ClearIconButton

@Composable
fun TitleBar() {
    // The delegated reads subscribe this composable to these states, so it recomposes when any of
    // them changes.
    val signedIn by remember { TitleBarController.signedIn }
    val offline by remember { TitleBarController.offline }
    val curRoute by remember { TitleBarController.curRoute }

    Row(Modifier.fillMaxWidth().fillMaxHeight(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        if (signedIn) {
            // The two equal-weight spacers split the spare width evenly, centring the title
            // between the start edge and the button row.
            Spacer(Modifier.weight(1f))
            // These slots hold composable lambdas that are called in place, so replacing the
            // stored lambda changes what is drawn here.
            TitleBarController.title.value()
            Spacer(Modifier.weight(1f))
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                TitleBarController.customButtons.value()
                if (curRoute == NavRoute.BOARD) {
                    // On the board while offline, no navigation button is drawn at all.
                    if (!offline) {
                        ClearIconButton(
                            image = Icons.Default.Settings,
                            description = "Settings",
                            onClick = { TitleBarController.onRouteChange(NavRoute.TEAMS) }
                        )
                    }
                } else {
                    ClearIconButton(
                        image = Icons.Default.WidthNormal,
                        description = "Board",
                        onClick = { TitleBarController.onRouteChange(NavRoute.BOARD) }
                    )
                }
            }
        }
    }
}
