package com.ralbeza.tv.ui.home

/** Tarjeta de la rejilla: clave única, título, imagen, puntaje opcional y acción al tocarla. */
data class CardData(
    val key: String,
    val title: String,
    val image: String?,
    val rating: String? = null,
    val onClick: () -> Unit,
)
