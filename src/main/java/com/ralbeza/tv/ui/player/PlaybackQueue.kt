/*
 * Holds the queue the player classes read; for example, PlayerWatchdog checks isLive. Each set or
 * single call replaces all four fields together.
 */
package com.ralbeza.tv.ui.player

/** Simple singleton that holds the current playback queue. */
object PlaybackQueue {
    data class Item(val title: String, val url: String, val mimeType: String? = null)

    var items: List<Item> = emptyList()
        private set
    var startIndex: Int = 0
        private set
    var probe: Boolean = false
        private set
    var isLive: Boolean = false
        private set

    fun set(items: List<Item>, startIndex: Int = 0, probe: Boolean = false, isLive: Boolean = false) {
        this.items = items
        // Keeps the index inside the list. With 3 items, 7 becomes 2 and -1 becomes 0, and an
        // empty list gives 0.
        this.startIndex = startIndex.coerceIn(0, maxOf(0, items.size - 1))
        this.probe = probe
        this.isLive = isLive
    }

    fun single(title: String, url: String, mimeType: String? = null, probe: Boolean = false, isLive: Boolean = false) {
        set(listOf(Item(title, url, mimeType)), 0, probe, isLive)
    }
}
