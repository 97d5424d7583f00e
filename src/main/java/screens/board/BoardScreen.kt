/*
 * Renders the project board for the filter held in AppData, choosing a notes, table, tag-value
 * details or swim-lane view from the filter's view field. Local remembered flags control the
 * search box, the current Search, the planning tools, the title menu and whether the filter dialog
 * is open. A LaunchedEffect installs the title bar menu and buttons in TitleBarController, and
 * those buttons toggle the same flags, so the title bar and the board share this state. Clicking a
 * task opens a details dialog through AppData, and a menu selection goes through onFilterChange
 * into AppData.
 */
package screens.board

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp

import data.BoardView
import data.Task
import data.TaskFilter

import search.Search

import unnamed.AppData
import unnamed.TitleBarController

@Composable
fun BoardScreen() {
    val showSearch = remember { mutableStateOf(false) }
    // Holds an empty Search() whenever the search box is hidden, because the search button resets
    // it on close.
    val search = remember { mutableStateOf(Search()) }
    val showPlanningTools = remember { mutableStateOf(false) }
    val titleMenuExpanded = remember { mutableStateOf(false) }
    // Set true from inside the filter dialog's content and false by its close callback, so the
    // filter button cannot open a second filter dialog.
    val showFilterDetails = remember { mutableStateOf(false) }

    // Example: with planning tools shown, picking a filter whose teams hold two entries turns them
    // off, while a one-team filter leaves them on.
    fun onFilterChange(filter: TaskFilter) {
        AppData.setCurrentFilter(filter)

        // Turn off planning tools when the filter spans more than one team.
        if (showPlanningTools.value && filter.teams.size > 1) showPlanningTools.value = false
    }

    // Passes itself as the task callback, so a task chosen inside the details view opens through
    // this same path.
    fun showTaskDetails(focusTask: Task) {
        AppData.showDialog { TaskDetails(focusTask, { task -> showTaskDetails(task) }) { AppData.hideDialog() } }
    }

    fun showFilter() {
        AppData.showDialog {
            TaskFilterView { AppData.hideDialog(); showFilterDetails.value = false }
            // Runs as part of the dialog content, so the flag becomes true only once the dialog is
            // composed.
            showFilterDetails.value = true
        }
    }

    Box {
        Row(modifier = Modifier.fillMaxWidth().fillMaxHeight()) {
            // Project board
            Column(modifier = Modifier.weight(1f).background(color = MaterialTheme.colorScheme.inverseSurface)) {
                if (showSearch.value) {
                    SearchBox(onSearch = { search.value = Search(it) })
                }
                // With no teams there is no board to show, so a message replaces every view.
                if (AppData.teamData.items.isEmpty()) {
                    Column(modifier = Modifier.fillMaxWidth().fillMaxHeight().padding(20.dp)) {
                        Text("Oops.  You're not a member of any teams.  You'll need to create one first in settings.")
                    }
                } else {
                    // Every view not listed goes to SwimLaneView, which is the only view given the
                    // planning tools flag; the tag-value details view gets no task click handler.
                    when (AppData.curFilter.view) {
                        BoardView.NOTE -> NotesView(AppData.curFilter, search.value) { task: Task -> showTaskDetails(task) }
                        BoardView.TABLE -> TableView(AppData.curFilter, search.value) { task: Task -> showTaskDetails(task) }
                        BoardView.TAG_VALUE_DETAILS -> TagValueDetailsBoardView(AppData.curFilter, search.value)
                        else -> SwimLaneView(
                            AppData.curFilter,
                            search.value,
                            showPlanningTools.value
                        ) { task: Task -> showTaskDetails(task) }
                    }
                }
            }
        }
    }

    // The title bar content is set from a LaunchedEffect so it is applied after this screen has been composed.
    LaunchedEffect(true) {
        // The key true makes this run once per entry into composition; the installed lambdas read
        // the state objects at draw time, so later flag changes still show.
        TitleBarController.title.value = {
            Box {
                IconButton(onClick = { titleMenuExpanded.value = !titleMenuExpanded.value }) {
                    Icon(Icons.Default.Menu, contentDescription = null)
                }
                DropdownMenu(expanded = titleMenuExpanded.value, onDismissRequest = { titleMenuExpanded.value = false }) {
                    NavigationContent { filter: TaskFilter ->
                        titleMenuExpanded.value = false
                        onFilterChange(filter)
                    }
                }
            }
        }
        // The three buttons toggle planning tools, the search box and the filter dialog, in that
        // order.
        TitleBarController.customButtons.value = {
            IconButton(onClick = { showPlanningTools.value = !showPlanningTools.value }) {
                Icon(Icons.Default.DateRange, contentDescription = null)
            }
            IconButton(onClick = {
                showSearch.value = !showSearch.value
                if (!showSearch.value) search.value = Search()
            }) {
                Icon(Icons.Default.Search, contentDescription = null)
            }
            IconButton(onClick = { if (!showFilterDetails.value) showFilter() }) {
                Icon(Icons.Default.List, contentDescription = null)
            }
        }
    }
}


/**
 * Keeps its own text state, which is lost when the box leaves composition, so reopening search
 * starts empty.
 */
@Composable
private fun SearchBox(modifier: Modifier = Modifier, onSearch: (text: String) -> Unit) {
    val text = remember { mutableStateOf("") }

    Row(
        modifier = modifier.padding(start = 10.dp, top = 15.dp, end = 10.dp, bottom = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = "Search:")

        // The text and the cursor both use onSurface, so they show against the board's background.
        val style = LocalTextStyle.current.merge(color = MaterialTheme.colorScheme.onSurface)
        val color = SolidColor(MaterialTheme.colorScheme.onSurface)
        // Every edit reports the whole cleaned text; for example, pasting "ab\ncd" stores and
        // reports "abcd".
        BasicTextField(
            value = text.value,
            onValueChange = {
                // Remove newline if it's typed.
                text.value = it.replace("\n", "")
                onSearch(text.value)
            },
            modifier = Modifier.padding(start = 5.dp).fillMaxWidth()
                .border(1.dp, MaterialTheme.colorScheme.onSurface, MaterialTheme.shapes.extraSmall)
                .padding(5.dp),
            textStyle = style,
            cursorBrush = color
        )
    }
}

/**
 * Return the main navigation menu.
 */
@Composable
private fun NavigationContent(modifier: Modifier = Modifier, onFilterSelect: (filter: TaskFilter) -> Unit) {
    // Passes the modifier and the callback to NavContent unchanged.
    NavContent(modifier, onFilterSelect)
}
