package com.ralbeza.tv.ui.home

/** Tipo de contenido de la celda en la posición dada. */
class CardItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * A null item is passed to contentType unchanged.
     */
    override operator fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
