/*
 * Callback storing a new top-marker index, null included, into shared state.
 */
package screens.board

import androidx.compose.runtime.MutableState

class TopMarkerUpdater(private val topMarkerIndex: MutableState<Int?>) : (Int?) -> Unit {
    override fun invoke(it: Int?) {
        topMarkerIndex.value = it
    }
}
