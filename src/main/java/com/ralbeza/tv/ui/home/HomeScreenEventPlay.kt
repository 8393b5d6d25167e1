/*
 * Handles a click on one source of an event group. It queues only that stream as live HLS, then
 * calls onPlay.
 */
package com.ralbeza.tv.ui.home

import androidx.media3.common.MimeTypes
import com.ralbeza.tv.data.api.EventItem
import com.ralbeza.tv.ui.player.PlaybackQueue

/** Click de evento → cola-de-1 + navega al reproductor. */
internal class HomeScreenEventPlay(
    private val group: EventGroup,
    private val vm: HomeViewModel,
    private val onPlay: () -> Unit,
) : (EventItem) -> Unit {
    override fun invoke(opt: EventItem) {
        // The title is "group · source"; a null sourceName leaves it ending in the separator.
        PlaybackQueue.single(
            "${group.title} · ${opt.sourceName ?: ""}",
            vm.eventUrl(opt.id),
            MimeTypes.APPLICATION_M3U8,
            isLive = true,
        )
        onPlay()
    }
}
