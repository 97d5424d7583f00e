/*
 * Checks the search query language against three fixed tasks. It covers plain words, field and tag
 * filters, wildcards, and/or with parentheses, and quoted phrases. It also checks that every
 * prefix of a partly typed query parses without throwing.
 */
package core

import data.Comment
import data.Tag
import data.Task
import kotlin.test.Test
import kotlin.test.assertEquals
import search.Search

class SearchTest {
    private val tasks = listOf(
        Task(id = "1", name = "Fix login", description = "Crash on start", tags = listOf(Tag("status", "open"))),
        Task(id = "2", name = "Write docs", tags = listOf(Tag("status", "done")), comments = listOf(Comment(0, "u", "see login page"))),
        Task(id = "3", name = "Deploy", tags = listOf(Tag("prio", "high"))),
    )

    /**
     * Ids come back in the order of the tasks list, which is the order the assertions expect.
     */
    private fun find(query: String) = Search(query).find(tasks).map { it.id }

    @Test
    fun matchesFieldsTagsAndOperators() {
        assertEquals(listOf("1", "2", "3"), find(""))
        // A case-insensitive word that matches the name of task 1 and only a comment of task 2.
        assertEquals(listOf("1", "2"), find("LOGIN"))
        assertEquals(listOf("1"), find("name=login"))
        assertEquals(listOf("1"), find("description=crash"))
        assertEquals(listOf("2"), find("comments=*login*"))
        assertEquals(listOf("1"), find("status=open"))
        // A trailing * matches by prefix, so "o*" catches "open".
        assertEquals(listOf("1", "2"), find("status=o* or status=done"))
        // Words separated by a space must all match, each in any field.
        assertEquals(listOf("2"), find("docs login"))
        assertEquals(listOf(), find("fix deploy login"))
        assertEquals(listOf(), find("\"docs login\""))
        assertEquals(listOf("1", "3"), find("fix or deploy"))
        assertEquals(listOf("2"), find("(deploy or write) and status=done"))
        // The dot matches only itself.
        assertEquals(listOf(), find("l.gin"))
    }

    @Test
    fun typingOneCharacterAtATimeNeverThrows() {
        for (query in listOf("(a b", "a)", "\"\"", "a or b or (c d)", "(name=x or \"y z\") and q", "[a or name=[b or status=[c or comments=[d")) {
            // Each prefix, from one character up to the whole query, is searched and the result
            // ignored; only an exception fails.
            for (n in 1..query.length) Search(query.take(n)).find(tasks)
        }
    }
}
