package com.ralbeza.tv.ui.home

/** Clave del elemento en la posición dada. */
class EventItemKey(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * An index outside items throws IndexOutOfBoundsException before key runs.
     */
    override operator fun invoke(index: Int): Any? {
        return key(items.get(index))
    }
}
