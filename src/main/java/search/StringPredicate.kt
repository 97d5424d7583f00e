/*
 * Base for predicates that test one text value of a task, supplied by a subclass through getValue,
 * against a wildcard pattern compiled once in init.
 */
package search

import data.Task
import kotlin.text.Regex
import kotlin.text.RegexOption

abstract class StringPredicate(pattern: String) : TaskSearchPredicate() {
    companion object {
        private val singleWordRegex = Regex("^\\S+$")

        fun canHandle(pattern: String): Boolean {
            return singleWordRegex.matches(pattern)
        }
    }

    private val patternRegex: Regex

    init {
        val rxpattern = wildcardToRegex(pattern)
        this.patternRegex = Regex(rxpattern, setOf(RegexOption.MULTILINE, RegexOption.IGNORE_CASE))
    }

    override fun matches(task: Task): Boolean {
        val value = getValue(task)
        // find looks for the pattern anywhere in the value, ignoring case; a null value never
        // matches.
        return value != null && this.patternRegex.find(value) != null
    }

    abstract fun getValue(task: Task): String?
}

/**
 * The regex for a wildcard pattern: '*' matches any sequence of characters, every other character
 * matches itself.
 */
internal fun wildcardToRegex(pattern: String) = pattern.split("*").joinToString(".*") { Regex.escape(it) }
