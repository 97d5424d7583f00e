package screens.board

/**
 * Returns null for every index, so all items share one content type.
 */
private fun DetailsTableContentType(
    items: List<Any>,
): (Int) -> Any? = { index ->
    items[index]
    null // every item has the same (null) content type
}
