package com.ralbeza.tv.ui.home

/** `contentType` por defecto de la fila de secciones: null. */
object HomeScreenSectionNullContentType : (Any) -> Nothing? {
    /**
     * Accepts any item and always returns null, so every item shares one content type.
     */
    override fun invoke(it: Any): Nothing? = null
}
