package com.ralbeza.tv.ui.home

/** Tipo de contenido por defecto de las celdas: siempre nulo. */
object CardItemContentTypeDefault : (Any?) -> Any? {
    /**
     * Always null, so every item gets the same result.
     */
    override operator fun invoke(item: Any?): Nothing? {
        return null
    }
}
