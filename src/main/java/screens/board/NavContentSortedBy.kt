/*
 * Orders filters alphabetically by name, casting both elements to TaskFilter.
 */
package screens.board

import data.TaskFilter

class NavContentSortedBy<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((a as TaskFilter).name, (b as TaskFilter).name)
    }
}
