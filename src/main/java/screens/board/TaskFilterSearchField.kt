/*
 * Renders a 250 dp wide text field bound to the search string; each edit stores the new text and
 * sets the shared modified flag, which this code never clears.
 */
package screens.board

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import components.BasicTextField

class TaskFilterSearchField(val search: MutableState<String>, val modified: MutableState<Boolean>) {
    @Composable()
    operator fun invoke(){
        BasicTextField(modifier = Modifier.width(250.dp), value=search.value, onValueChange = {
            search.value = it
            modified.value = true
        })
    }
}
