/*
 * Matches a task when any predicate matches, returning true at the first hit; an empty list
 * matches no task.
 */
package search

import data.Task

internal class OrPredicate(val predicates: List<TaskSearchPredicate>) : TaskSearchPredicate() {
    override fun matches(task: Task): Boolean {
        for (p in predicates) {
            if (p.matches(task)) return true
        }
        return false
    }

    override fun toString(): String {
        val s = StringBuilder("Or(")
        // Needs a non-empty list, since the first element is read without a check.
        s.append(predicates[0].toString())
        for (i in 1 until predicates.size) {
            s.append(", ").append(predicates[i].toString())
        }
        s.append(")")
        return s.toString()
    }
}
