/*
 * Matches a task only if all predicates match, returning false at the first one that fails; an
 * empty list matches every task.
 */
package search

import data.Task

internal class AndPredicate(val predicates: List<TaskSearchPredicate>) : TaskSearchPredicate() {
    override fun matches(task: Task): Boolean {
        for (p in predicates) {
            if (!p.matches(task)) return false
        }
        return true
    }

    override fun toString(): String {
        val s = StringBuilder("And(")
        // Needs a non-empty list, since the first element is read without a check.
        s.append(predicates[0].toString())
        for (i in 1 until predicates.size) {
            s.append(", ").append(predicates[i].toString())
        }
        s.append(")")
        return s.toString()
    }
}
