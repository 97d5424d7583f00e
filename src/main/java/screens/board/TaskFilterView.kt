/*
 * Shows a dialog for editing the current filter in `AppData.curFilter`. The dialog copies each
 * filter value into Compose snapshot state when it first composes, and every edit handler sets
 * `modifiedState`, which controls whether the Save buttons appear. There are three ways out:
 * closing the dialog runs `applyFilter`, which makes the edits current without storing them;
 * `save` updates the stored filter; and `saveAs` creates a new one. All three go through
 * `fillFilter` to validate and copy the state into a filter copy, and on failure they put the
 * error message in `messageState`. Save and Save As then store the filter in a coroutine,
 * reconcile the favorite through `resolveFavorite` and call `onFilter`.
 */
package screens.board

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import components.ActionButton
import components.ClearIconButton
import components.DialogCard
import components.EditableList
import components.ErrorMessage
import components.FilteredEditableListSection
import components.FormSectionHeader
import components.FormValidationException
import components.LeftLabeledItem

import data.BoardView
import data.Favorite
import data.FavoriteType
import data.StandardField
import data.TagDisplayConfig
import data.TaskFilter
import data.Team

import unnamed.AppData
import unnamed.appPlatform

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Each `remember` here has no key, so its values are read from `AppData` only on first composition
 * and keep those values across recompositions.
 */
@Composable
fun TaskFilterView(onFilter: () -> Unit) {
    /*
        Creates a structure full of snapshot state that mimics the original task filter
     */

    val allSections = remember { buildSectionList(AppData.teamData.items) }

    // These snapshot lists are the ones `fillFilter` later assigns straight into the filter, so
    // the saved filter holds these list objects.
    val teams = remember { AppData.curFilter.teams.toMutableStateList() }
    val sections = remember { AppData.curFilter.sections.toMutableStateList() }
    // Rebuilt whenever teams are added or removed; see buildUserChoices.
    val userChoices = remember(teams.toList()) { buildUserChoices(teams) }

    val assignedUsers = remember { AppData.curFilter.assignedUsers.toMutableStateList() }
    val nameState = remember { mutableStateOf(AppData.curFilter.name) }
    // Checked fields come first, in their saved order, followed by the remaining unchecked ones;
    // see `buildStdFieldCheckList`.
    val stdFields = remember { buildStdFieldCheckList(AppData.curFilter.standardFields).toMutableStateList() }
    // A null search shows as an empty field, and `fillFilter` turns an empty field back into null.
    val searchState = remember { mutableStateOf(AppData.curFilter.search ?: "") }
    val tags = remember { AppData.curFilter.tagDisplayConfigs.toMutableStateList() }
    val viewState = remember { mutableStateOf(AppData.curFilter.view) }
    // The filter counts as a favorite when any of the user's favorites has the same id.
    val isFavoriteState = remember { mutableStateOf(AppData.user.favorites.any { it.id == AppData.curFilter.id }) }
    // This starts unchecked each time the dialog opens; only when it is checked does `fillFilter`
    // overwrite the filter's `viewSize`.
    val captureWinSizeState = remember { mutableStateOf(false) }
    // Starting from the filter's own modified flag means a filter already edited but not stored
    // still shows the Save buttons.
    val modifiedState = remember { mutableStateOf(AppData.curFilter.modified) }
    val messageState = remember { mutableStateOf<String?>(null) }

    // On close, the edits become the current filter without being stored; if the name is empty,
    // the message is set and `onFilter` is not called.
    DialogCard(
        onClose = { applyFilter(onFilter, teams, sections, assignedUsers, tags, stdFields, nameState, modifiedState, searchState, viewState, captureWinSizeState, messageState) }
    ) {

        Column(Modifier.fillMaxWidth().padding(10.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {

            // The message comes from a `FormValidationException` caught in `applyFilter`, `save`
            // or `saveAs`.
            if (messageState.value != null) {
                ErrorMessage(messageState.value!!)
            }
            LeftLabeledItem(label = "Name") {
                TaskFilterNameField(nameState, modifiedState)
            }


            LeftLabeledItem(label = "Favorite") { TaskFilterFavoriteCheckbox(isFavoriteState, modifiedState) }
            LeftLabeledItem(label = "View") { TaskFilterViewSelector(viewState, modifiedState) }

            if (appPlatform.supportsCustomWindowSizes()) {
                LeftLabeledItem(label = "Capture Window Size On Save") { TaskFilterCaptureWinSizeCheckbox(captureWinSizeState, modifiedState) }
            }

            // `TaskFilterSearchField` returns a composable lambda, and the trailing parentheses
            // invoke it right away.
            LeftLabeledItem(label = "Search") { TaskFilterSearchField(searchState, modifiedState)() }
            FormSectionHeader("Show Fields")
            Column {
                // The key joins the field name, the index and the checked value, so moving or
                // toggling an item gives it a new key.
                EditableList(stdFields, { i, it -> it.field.name + i + it.checked.value },
                    { movedItem, newIndex ->
                        stdFields.remove(movedItem)
                        // `newIndex` is applied to the list after the moved item has been removed
                        // from it.
                        stdFields.add(newIndex, movedItem)
                    }) { i, it ->
                    TaskFilterItem(modifiedState)(i, it)
                }
            }

            // Choices are team ids whose names contain the typed text, ignoring case. Adding or
            // removing a team changes `teams` and so recomputes `userChoices`.
            FilteredEditableListSection("Teams", teams, { text ->
                    val lower = text.lowercase()
                    AppData.teamData.items.filter { it.name.lowercase().contains(lower) }.map { it.id }
                }, { AppData.teamData.getNameById(it) }, { true },
                onAddSelection = { selId, _ ->
                    teams.add(selId)
                    modifiedState.value = true
                })
            { id ->
                teams.remove(id)
                modifiedState.value = true
            }

            FilteredEditableListSection("Sections", sections, { text ->
                    val lower = text.lowercase()
                    // `allSections` was built once from every team's sections, so the choices do
                    // not narrow when teams are selected.
                    allSections.filter { it.lowercase().contains(lower) }
                }, { it }, { true },
                onAddSelection = { sel,_ ->
                    sections.add(sel)
                    modifiedState.value = true
                })
            { section ->
                sections.remove(section)
                modifiedState.value = true
            }

            FilteredEditableListSection("Users", assignedUsers, { text ->
                    val lower = text.lowercase()
                    // User choices come only from `userChoices`, so after teams are selected, only
                    // members of those teams can be added.
                    userChoices.filter { AppData.relUserData.getById(it).name.lowercase().contains(lower) }
                }, { AppData.relUserData.getNameById(it) }, { true },
                onAddSelection = { userId, _ ->
                    assignedUsers.add(userId)
                    modifiedState.value = true
                })
            { id ->
                assignedUsers.remove(id)
                modifiedState.value = true
            }

            // Tags

            Row(Modifier.padding(top = 15.dp, bottom = 10.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                FormSectionHeader("Show Tags")
                // Adding a blank tag does not set `modifiedState` by itself.
                ClearIconButton(Icons.Default.Add, "Add Tag", onClick = { tags.add(TagDisplayConfig("")) })
            }

            Column {
                // Like the field list, the key includes the index, so a tag's key changes when it
                // is moved.
                EditableList(tags, { i, it -> it.name + it.field + i },
                    { movedItem, newIndex ->
                        tags.remove(movedItem)
                        tags.add(newIndex, movedItem)
                    }) { i, it ->
                    TaskFilterTagItem(i, it, tags, modifiedState)
                }
            }

            Row(Modifier.padding(top=25.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                // Save and Save As appear only after some edit has set `modifiedState`.
                if (modifiedState.value) {
                    ActionButton("Save", onClick = {
                        save(messageState, modifiedState, onFilter, teams, sections, assignedUsers, tags, stdFields,
                            nameState, searchState, viewState, captureWinSizeState, isFavoriteState)
                    })
                    ActionButton("Save As", onClick = {
                        saveAs(modifiedState, messageState, onFilter, teams, sections, assignedUsers, tags, stdFields,
                            nameState, searchState, viewState, captureWinSizeState, isFavoriteState)
                    })
                }
                Spacer(Modifier.weight(1f))
                // The delete button is hidden while only one filter exists.
                if (AppData.filterData.items.count() > 1) {
                    // The deletion runs in a new main-thread coroutine, and its handler returns at
                    // once.
                    ClearIconButton(Icons.Default.Delete, "Delete Filter", onClick = { MainScope().launch { deleteFilterAndSelectFirst(onFilter) } } )
                }
            }
        }
    }
}

/**
 * Example: saved fields [B, A] with entries [A, B, C] give [B checked, A checked, C unchecked].
 */
private fun buildStdFieldCheckList(checkedFields: List<StandardField>): List<CheckedField> {
    val result = mutableListOf<CheckedField>()
    checkedFields.forEach { result.add(CheckedField(it, mutableStateOf(true))) }
    // Only entries missing from `checkedFields` are added here, so each entry appears at least
    // once.
    StandardField.entries.forEach { if (!checkedFields.contains(it)) result.add(CheckedField(it, mutableStateOf(false))) }
    return result.toList()
}

/**
 * With no teams selected, every user can be chosen; otherwise only users in at least one selected
 * team.
 */
private fun buildUserChoices(teamIds: List<String>) : List<String> {
    if (teamIds.isEmpty()) {
        // With no team selected, every user id is offered.
        return AppData.relUserData.items.map { it.id }
    } else {
        // Users belonging to at least one of the given teams
        val result = mutableListOf<String>()
        AppData.relUserData.items.forEach { user ->
            for (teamId in teamIds) {
                if (user.teams.contains(teamId)) {
                    result.add(user.id)
                    // `break` stops after the first matching team, so a user in teams T1 and T2,
                    // with both selected, is added once.
                    break
                }
            }
        }
        return result.toList()
    }
}

private fun buildSectionList(teams: List<Team>) : List<String> {
    // The fold unions each team's sections into a set, which drops duplicates, and the result is
    // then sorted in natural `String` order. For example, [b, a] and [a, c] give [a, b, c].
    val sections = teams.fold(setOf<String>()) { acc: Set<String>, team: Team -> acc + team.sections }
    return sections.toList().sorted()
}

private fun fillFilter(teams: SnapshotStateList<String>,
                       sections: SnapshotStateList<String>,
                       assignedUsers: SnapshotStateList<String>,
                       tags: SnapshotStateList<TagDisplayConfig>,
                       stdFields: SnapshotStateList<CheckedField>,
                       nameState: MutableState<String>,
                       modifiedState: MutableState<Boolean>,
                       searchState: MutableState<String>,
                       viewState: MutableState<BoardView>,
                       captureWinSizeState: MutableState<Boolean>,
                       f: TaskFilter) {
    // The check runs before any assignment, so on failure `f` is left unchanged.
    if (nameState.value.isEmpty()) throw FormValidationException("Name is required")

    f.modified = modifiedState.value
    f.name = nameState.value
    f.search = searchState.value.ifEmpty { null }
    f.teams = teams
    f.sections  = sections
    f.assignedUsers = assignedUsers
    f.tagDisplayConfigs = tags
    f.view = viewState.value

    // Filter out the non-checked fields
    f.standardFields = stdFields.mapNotNull { if (it.checked.value) it.field else null }

    // When the checkbox is clear, `viewSize` keeps whatever value the copied filter already had.
    if (captureWinSizeState.value) {
        f.viewSize = AppData.nativeProxy.getScreenSize()
    }
}

/**
 * The filter id is read from `AppData.curFilter`, so callers must set the current filter before
 * calling this; otherwise a just-created filter's favorite would be keyed to the old filter.
 */
private suspend fun resolveFavorite(isFavoriteState: MutableState<Boolean>) {
    val selFilter = AppData.curFilter
    val user = AppData.user
    if (isFavoriteState.value) {
        // Filter is a favorite, check if already set
        if (!user.favorites.any { it.id == selFilter.id }) {
            // The favorite is added as type FILTER only when missing, so repeated saves never
            // duplicate it.
            AppData.userData.update(user.copy(favorites = user.favorites.toMutableList().apply { add(Favorite(selFilter.id, FavoriteType.FILTER)) }.toList()))
        }
    }
    else {
        // Not a favorite, remove if set
        val existingFavIndex = user.favorites.indexOfFirst { it.id == selFilter.id }
        // Only the first favorite with a matching id is removed.
        if (existingFavIndex != -1) {
            AppData.userData.update(user.copy(favorites = user.favorites.toMutableList().apply { removeAt(existingFavIndex) }.toList()))
        }
    }
}

/**
 * `applyFilter` works on a copy of the current filter, so a validation failure leaves `curFilter`
 * as it was. Nothing is written to `filterData` here, and the filter keeps its current modified
 * flag.
 */
private fun applyFilter(onFilter: () -> Unit,
                        teams: SnapshotStateList<String>,
                        sections: SnapshotStateList<String>,
                        assignedUsers: SnapshotStateList<String>,
                        tags: SnapshotStateList<TagDisplayConfig>,
                        stdFields: SnapshotStateList<CheckedField>,
                        nameState: MutableState<String>,
                        modifiedState: MutableState<Boolean>,
                        searchState: MutableState<String>,
                        viewState: MutableState<BoardView>,
                        captureWinSizeState: MutableState<Boolean>,
                        messageState: MutableState<String?>) {
    try {
        val f = AppData.curFilter.copy()
        fillFilter(teams, sections, assignedUsers, tags, stdFields, nameState, modifiedState, searchState, viewState, captureWinSizeState, f)
        AppData.setCurrentFilter(f)
        onFilter()
    } catch (e: FormValidationException) {
        messageState.value = e.message
    }
}

private fun saveAs(modifiedState: MutableState<Boolean>,
                   messageState: MutableState<String?>,
                   onFilter: () -> Unit,
                   teams: SnapshotStateList<String>,
                   sections: SnapshotStateList<String>,
                   assignedUsers: SnapshotStateList<String>,
                   tags: SnapshotStateList<TagDisplayConfig>,
                   stdFields: SnapshotStateList<CheckedField>,
                   nameState: MutableState<String>,
                   searchState: MutableState<String>,
                   viewState: MutableState<BoardView>,
                   captureWinSizeState: MutableState<Boolean>,
                   isFavoriteState: MutableState<Boolean>) {

    // `modifiedState` is cleared before `fillFilter` copies it, so the new filter is stored as
    // unmodified and the Save buttons hide.
    modifiedState.value = false
    messageState.value = null

    try {
        // An empty id marks the copy as not yet stored; whatever `create` returns becomes the
        // current filter.
        val new = AppData.curFilter.copy(id = "")
        fillFilter(teams, sections, assignedUsers, tags, stdFields, nameState, modifiedState, searchState, viewState, captureWinSizeState, new)
        // `setCurrentFilter` must run before `resolveFavorite`, which reads the id from
        // `curFilter`; `onFilter` runs only after both are done.
        MainScope().launch {
            AppData.setCurrentFilter(AppData.filterData.create(new))
            resolveFavorite(isFavoriteState)
            onFilter()
        }
    } catch (e: FormValidationException) {
        messageState.value = e.message
    }
}

/**
 * `save` updates the stored filter in place, unless the current filter has never been stored.
 */
private fun save(messageState: MutableState<String?>,
                 modifiedState: MutableState<Boolean>,
                 onFilter: () -> Unit,
                 teams: SnapshotStateList<String>,
                 sections: SnapshotStateList<String>,
                 assignedUsers: SnapshotStateList<String>,
                 tags: SnapshotStateList<TagDisplayConfig>,
                 stdFields: SnapshotStateList<CheckedField>,
                 nameState: MutableState<String>,
                 searchState: MutableState<String>,
                 viewState: MutableState<BoardView>,
                 captureWinSizeState: MutableState<Boolean>,
                 isFavoriteState: MutableState<Boolean>) {
    messageState.value = null
    modifiedState.value = false

    try {
        // An empty id means the filter was never stored, so the work is passed to `saveAs`, which
        // resets the same states again and creates it.
        if (AppData.curFilter.id == "") {
            // The filter has no id yet, create a new one and set as the selected filter
            saveAs(modifiedState, messageState, onFilter, teams, sections, assignedUsers, tags, stdFields, nameState, searchState, viewState, captureWinSizeState, isFavoriteState)
        }
        else {
            // Update the existing filter
            val f = AppData.curFilter.copy()
            // Validation runs synchronously, so an empty name is reported before any coroutine
            // starts.
            fillFilter(teams, sections, assignedUsers, tags, stdFields, nameState, modifiedState, searchState, viewState, captureWinSizeState, f)
            MainScope().launch {
                // The stored copy is updated first, then made current, so `resolveFavorite` sees
                // the same filter id.
                AppData.filterData.update(f)
                AppData.setCurrentFilter(f)
                resolveFavorite(isFavoriteState)
                onFilter()
            }
        }
    } catch (e: FormValidationException) {
        messageState.value = e.message
    }
}
