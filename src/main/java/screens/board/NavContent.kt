/*
 * Draws a navigation column with two collapsible sections: a reorderable list of favorite filters
 * and every filter sorted by name, where clicking either kind hands a TaskFilter to
 * onFilterSelect. Favorites are derived from the user's saved favorites, matched by id against the
 * loaded filters and held in a mutable state list. A drag reorder changes that list in place and
 * then persists the new order through saveFavorites, which writes an updated user in a coroutine.
 */
package screens.board

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import components.EditableList
import components.ExpandableHeader
import components.NavLink
import data.Favorite
import data.FavoriteType
import data.IdNamed
import data.TaskFilter
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import theme.primaryOnBackground
import unnamed.AppData

@Composable
fun NavContent(
    modifier: Modifier = Modifier,
    onFilterSelect: (TaskFilter) -> Unit
) {
    // Both section headers share this size and weight, so changing them here restyles both
    // sections at once.
    val headerFontSize: TextUnit = 14.sp
    val headerFontWeight: FontWeight = FontWeight.SemiBold

    val filterData = AppData.filterData
    val user = AppData.user

    // The remembered object from the local user config is the property delegate, so toggling a
    // header reads and writes that object's state.
    var favoritesExpanded by remember { AppData.localUserConfig.favoritesExpanded }
    var filtersExpanded by remember { AppData.localUserConfig.filtersExpanded }


    // Keyed on both lists, so a new items or favorites list rebuilds the favorites and discards
    // any reordering held only in this state list.
    val favoriteList = remember(filterData.items, user.favorites) {
        buildFavorites(filterData.items, user.favorites).toMutableStateList()
    }
    val primary4 = MaterialTheme.colorScheme.primaryOnBackground(4)

    Column(
        modifier = modifier
            .wrapContentHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        ExpandableHeader(
            title = "Favorites",
            expanded = favoritesExpanded,
            onChange = { favoritesExpanded = it },
            modifier = Modifier.padding(top = 5.dp),
            headerModifier = Modifier.padding(5.dp),
            headerFontSize = headerFontSize,
            headerFontWeight = headerFontWeight
        ) {
            // In onMove the item is removed before being inserted, so newIndex counts positions in
            // the list without the moved item. The cast in onClick holds because buildFavorites
            // only yields TaskFilter instances taken from the filter list.
            EditableList(
                items = favoriteList,
                keyBuilder = { itemHeight, favorite ->
                    "${favorite.name}$itemHeight"
                },
                onMove = { movedItem, newIndex ->
                    favoriteList.remove(movedItem)
                    favoriteList.add(newIndex, movedItem)
                    saveFavorites(favoriteList)

                },
                content = { _, favorite ->
                    NavLink(
                        text = favorite.name,
                        color = primary4,
                        onClick = {
                            onFilterSelect(favorite as TaskFilter)
                        }
                    )
                }
            )
        }

        // Filters section
        ExpandableHeader(
            title = "Filters",
            expanded = filtersExpanded,
            onChange = { filtersExpanded = it },
            modifier = Modifier.padding(top = 5.dp),
            headerModifier = Modifier.padding(5.dp),
            headerFontSize = headerFontSize,
            headerFontWeight = headerFontWeight
        ) {
            // just render all filters at once:
            AppData.filterData.items.sortedBy { it.name }.forEach { filter ->
                NavLink(
                    text = filter.name,
                    color = primary4,
                    onClick = {
                        onFilterSelect(filter)
                    }
                )
            }
        }
    }
}

/**
 * Keeps the order of the saved favorites and swaps each FILTER entry for the filter with the same
 * id. For example, favorites [filter 1, dashboard 2, filter 9] with only filter 1 loaded gives
 * [filter 1]. The when must cover every FavoriteType, so adding a type needs a branch here.
 */
fun buildFavorites(filters: List<TaskFilter>, favorites: List<Favorite>): List<IdNamed> {
    return favorites.mapNotNull {
        when (it.type) {
            FavoriteType.FILTER -> filters.firstOrNull { f -> f.id == it.id }  // Map valid filters
            FavoriteType.DASHBOARD -> null  // Skip dashboards
        }
    }.toList()
}

private fun saveFavorites(favoriteList: MutableList<IdNamed>) {
    // Each call creates its own MainScope and does not wait for the launch, so onMove returns
    // before the user data is updated.
    MainScope().launch {
        val userData = AppData.userData
        // The favorites are rebuilt from the reordered list, so a filter favorite whose id is no
        // longer present is left out of the saved user. Dashboards, which buildFavorites skips,
        // are kept after the filters.
        val updatedUser = AppData.user.copy(
            favorites = favoriteList.map { fav ->
                Favorite(
                    fav.id,
                    FavoriteType.byType(fav)
                )
            } + AppData.user.favorites.filter { it.type == FavoriteType.DASHBOARD })
        userData.update(updatedUser)
    }
}
