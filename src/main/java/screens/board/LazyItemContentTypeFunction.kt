package screens.board

class LazyItemContentTypeFunction(
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * Returns null for every index, so all items share one content type.
     */
    override fun invoke(index: Int): Any? {
        // The item is looked up only for the index check; no content type is used.
        items[index]
        return null
    }
}
