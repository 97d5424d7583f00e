/*
 * Runs only on the first filter load with curFilter's id still empty: it creates an "All Tasks"
 * filter with every standard field if the user has no filters, otherwise it selects the initial
 * one.
 */
package unnamed

import data.StandardField
import data.TaskFilter

internal suspend fun onFilterLoaded(isFirstLoad: Boolean) {
    if (!isFirstLoad || AppData.curFilter.id != "") return

    if (AppData.filterData.items.isEmpty()) {
        AppData.curFilter = AppData.filterData.create(TaskFilter(name = "All Tasks", owner = AppData.user.id,
            standardFields = StandardField.entries))
    }
    else AppData.selectInitialFilter()
}
