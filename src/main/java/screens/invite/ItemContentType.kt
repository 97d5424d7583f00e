/*
 * Maps a list index to the content type its item yields.
 */
package screens.invite

internal class ItemContentType(
  private val contentType: (Any?) -> Any?,
  private val items: List<@JvmSuppressWildcards Any?>
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
