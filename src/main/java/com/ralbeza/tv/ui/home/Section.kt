package com.ralbeza.tv.ui.home

/** Pestañas de la pantalla de inicio con su etiqueta por defecto. */
enum class Section(val label: String) {
    /**
     * TabLabelsCache maps each constant to a fixed string, not to its name or ordinal.
     */
    LIVE("En vivo"),
    MOVIES("Películas"),
    SERIES("Series"),
    EVENTS("Eventos"),
    TARJETA_ROJA("Tarjeta Roja"),
}
