package com.ralbeza.tv.ui.home

/**
 * TARJETA_ROJA counts as an events tab along with EVENTS.
 */
fun Section.isEvents(): Boolean = this == Section.EVENTS || this == Section.TARJETA_ROJA
