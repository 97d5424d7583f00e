/*
 * Maps a list index to the content type of the team at that index.
 */
package screens.team

import data.Team

class TeamsItemContentType(
    private val contentType: (Team) -> Any?,
    private val items: List<Team>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
