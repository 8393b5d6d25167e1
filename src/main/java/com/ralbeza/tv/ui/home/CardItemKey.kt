package com.ralbeza.tv.ui.home

/** Clave de la celda en la posición dada. */
class CardItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * An index outside items throws before key is called.
     */
    override operator fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
