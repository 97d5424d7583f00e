package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * UI choices remembered on this device only: expanded menu groups and collapsed table sections.
 */
class LocalUserConfig {
    /**
     * Both menu groups start expanded.
     */
    val favoritesExpanded: MutableState<Boolean> = mutableStateOf(true)
    val filtersExpanded: MutableState<Boolean> = mutableStateOf(true)
    /**
     * A plain map rather than snapshot state, so changing it does not trigger recomposition by
     * itself.
     */
    val closedSections: MutableMap<String, Boolean> = mutableMapOf()
}
