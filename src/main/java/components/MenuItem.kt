/*
 * Holds one menu entry's text, click action and enabled flag, which defaults to true.
 */
package components

class MenuItem(
  val text: String,
  val enabled: Boolean = true,
  val onClick: () -> Unit
)
