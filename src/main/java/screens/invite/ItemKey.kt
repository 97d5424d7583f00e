/*
 * Maps a list index to the key computed for that item.
 */
package screens.invite

internal class ItemKey(
  private val key: (Any?) -> Any,
  private val items: List<@JvmSuppressWildcards Any?>
) : Function1<Int, Any> {
  override fun invoke(index: Int): Any = key(items[index])
}
