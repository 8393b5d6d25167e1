package com.ralbeza.tv.ui.home

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

/** Celda de la rejilla: póster o tarjeta en vivo según el modo. */
class CardItemContent(
    private val items: List<Any?>,
    private val posterMode: Boolean
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Items that are not CardData throw here.
        val data = items[index] as CardData
        // posterMode is fixed at construction, so every cell uses one layout.
        if (posterMode) {
            PosterCard(data)
        } else {
            LiveCard(data)
        }
    }
}
