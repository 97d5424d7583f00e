/*
 * Draws a 26dp circle ringed in the user's colour, with the initials centred inside.
 */
package components

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import data.RelatedUser
import util.fromHex

/**
 * A small round badge ringed in the user's colour, showing the user's initials in textColor.
 */
@Composable
fun UserStamp(user: RelatedUser, textColor: Color, modifier: Modifier = Modifier) {
    // user.color goes through fromHex, so it must be six hex digits for an opaque colour or eight
    // with alpha, with an optional leading '#'.
    Box(
        modifier = modifier
            .size(26.dp)
            .border(2.dp, Color.fromHex(user.color), CircleShape),
        contentAlignment = Alignment.Center
    ) {
        // 11sp keeps the initials inside the 26dp circle.
        Text(text = user.initials, color = textColor, fontSize = 11.sp)
    }
}
