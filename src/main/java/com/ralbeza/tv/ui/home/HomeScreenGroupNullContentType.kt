package com.ralbeza.tv.ui.home

/** `contentType` por defecto de los grupos de evento: null. */
object HomeScreenGroupNullContentType : (Any) -> Nothing? {
    /**
     * Accepts any item and always returns null, so every group shares one content type.
     */
    override fun invoke(it: Any): Nothing? = null
}
