package com.ralbeza.tv.ui.home

/** Tipo de contenido por defecto de los elementos: siempre nulo. */
object EventItemContentTypeDefault : (Any?) -> Any? {
    /**
     * Ignores the item and returns null, even for non-null items.
     */
    override operator fun invoke(item: Any?): Nothing? {
        return null
    }
}
