package com.ralbeza.tv.ui.home

/** Clave de la fila de secciones: `key(items[it])`. */
internal class HomeScreenSectionKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * `it` is an index into items; an index out of range throws IndexOutOfBoundsException.
     */
    override fun invoke(it: Int): Any? = key(items[it])
}
