/*
 * Shows one message in a 400dp-wide column that is centred across the full window and sits
 * somewhat above the vertical middle.
 */
package screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun RestartScreen(message: String) {
    Row(modifier = Modifier.fillMaxWidth().fillMaxHeight(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top)
    {
        Column(modifier = Modifier.width(400.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally)
        {
            // Weights 0.7 and 1 split the spare height, so 340dp to spare puts 140dp above the
            // text and 200dp below it.
            Spacer(Modifier.weight(0.7f))
            // The padding adds 10dp below the text before the spacers share the height left over.
            Text(message, modifier = Modifier.padding(bottom = 10.dp))
            Spacer(Modifier.weight(1f))
        }
    }
}
