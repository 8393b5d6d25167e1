package com.ralbeza.tv.ui.home

/** Clave del elemento en la posición dada. */
class EventItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException before key runs.
     */
    override operator fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
