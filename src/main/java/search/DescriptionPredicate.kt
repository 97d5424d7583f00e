/*
 * Applies StringPredicate's shared matching to a task's description, which may be null.
 */
package search

import data.Task

internal class DescriptionPredicate(val pattern: String) : StringPredicate(pattern) {
    override fun getValue(task: Task): String? {
        return task.description
    }

    override fun toString(): String {
        return "Description($pattern)"
    }
}
