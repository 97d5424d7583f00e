/*
 * Function object that takes any item and always returns null.
 */
package screens.team

object TeamsScreenItemsDefault: (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? =
        null
}
