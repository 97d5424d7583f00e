/*
 * Applies StringPredicate's pattern matching to the task's name, returned as non-null.
 */
package search

import data.Task

internal class NamePredicate(val pattern: String) : StringPredicate(pattern) {
    override fun getValue(task: Task): String {
        return task.name
    }

    override fun toString(): String {
        return "Name($pattern)"
    }
}
