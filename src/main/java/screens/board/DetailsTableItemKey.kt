/*
 * Builds a lazy-list key function that passes each index and its item to key.
 */
package screens.board

private fun DetailsTableItemKey(
    items: List<Any>,
    key: (idx: Int, item: Any?) -> Any,
): (Int) -> Any = { index -> key(index, items[index]) }
