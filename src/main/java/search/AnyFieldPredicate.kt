/*
 * Matches one pattern against several task fields at once by building an OrPredicate over name,
 * description, two TagPredicate forms and comments, so a task matches when any one of them does.
 */
package search

import data.Task

internal class AnyFieldPredicate() : TaskSearchPredicate() {
    private lateinit var pattern: String
    private lateinit var pred: TaskSearchPredicate

    constructor(pattern: String) : this() {
        // Wrap in wildcards unless the pattern already starts or ends with one
        val pattern = if (pattern.startsWith('*') || pattern.endsWith('*')) pattern else "*$pattern*"
        this.pattern = pattern
        pred = OrPredicate(
            listOf(
                NamePredicate(pattern),
                DescriptionPredicate(pattern),
                TagPredicate(pattern, null),
                TagPredicate(null, pattern),
                CommentPredicate(pattern)
            )
        )
    }

    override fun matches(task: Task): Boolean {
        return pred.matches(task)
    }

    override fun toString(): String {
        return "Any($pattern)"
    }
}
