/*
 * Maps a list index to the key of the team at that index.
 */
package screens.team

import data.Team

class TeamsItemKey(
    private val key: (Team) -> Any,
    private val items: List<Team>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
