/*
 * Matches a task when at least one of its comments, lowercased, fully matches the wildcard
 * pattern; a task with no comments never matches.
 */
package search

import data.Task

internal class CommentPredicate(private val pattern: String) : TaskSearchPredicate() {
    // '*' in the pattern matches any sequence of characters
    private var regex: Regex = Regex(wildcardToRegex(pattern))

    override fun matches(task: Task): Boolean {
        for (comment in task.comments) {
            if (this.regex.matches(comment.text.lowercase())) {
                return true
            }
        }
        return false
    }

    override fun toString(): String {
        return "Comment($pattern)"
    }
}
