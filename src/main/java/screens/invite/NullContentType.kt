/*
 * Ignores its argument and returns null for every item.
 */
package screens.invite

internal object NullContentType : Function1<Any?, Any?> {
  override fun invoke(item: Any?): Any? = null
}
