/*
 * Common base of every search predicate: matches decides one task.
 */
package search

import data.Task

abstract class TaskSearchPredicate {
    abstract fun matches(task: Task): Boolean
}
