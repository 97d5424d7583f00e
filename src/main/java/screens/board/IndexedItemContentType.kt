package screens.board

class IndexedItemContentType(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // items have no content type
        items[index]
        return null
    }
}
