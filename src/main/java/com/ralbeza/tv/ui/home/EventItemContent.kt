/*
 * Draws one event group card for each list position, sending play clicks through
 * HomeScreenEventPlay.
 */
package com.ralbeza.tv.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/** Tarjeta de un grupo de eventos de la lista. */
class EventItemContent(
    private val items: List<Any?>,
    private val vm: HomeViewModel,
    private val onPlay: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val group = items[index] as EventGroup
        // Keyed on group, model and callback, so recomposition keeps the same click handler.
        EventCard(group, remember(group, vm, onPlay) { HomeScreenEventPlay(group, vm, onPlay) })
    }
}
