package com.ralbeza.tv.ui.home

/** `contentType` de grupos de evento: `contentType(items[it])`. */
internal class HomeScreenGroupContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Turns the lazy-list index into its item first; the index must lie within items.
     */
    override fun invoke(it: Int): Any? = contentType(items[it])
}
