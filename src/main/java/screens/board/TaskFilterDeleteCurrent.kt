package screens.board

import data.TaskFilter
import unnamed.AppData

suspend fun deleteFilterAndSelectFirst(onFilter: () -> Unit) {
    AppData.filterData.delete(AppData.curFilter)
    // Fall back to an all-tasks filter when no saved filters remain
    AppData.curFilter = if (AppData.filterData.items.isNotEmpty()) {
        AppData.filterData.items.first()
    } else {
        TaskFilter("", "All Tasks", null, AppData.user.id)
    }
    // Runs only after the new filter is assigned, so the callback sees the replacement selection.
    onFilter()
}
