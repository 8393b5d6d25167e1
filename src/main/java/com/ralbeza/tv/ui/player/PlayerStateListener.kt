/*
 * Turns player callbacks into UI state and stall-recovery bookkeeping. retries and bufferingSince
 * are Ref boxes, so other holders of the same refs see every update. Buffering stamps when a stall
 * began, READY clears both values, and errors schedule recover() through the handler.
 */
package com.ralbeza.tv.ui.player

import android.os.Handler
import android.os.SystemClock
import androidx.compose.runtime.MutableState
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import kotlin.jvm.internal.Ref

internal class PlayerStateListener(
    private val retries: Ref.IntRef,
    private val bufferingSince: Ref.LongRef,
    private val loading: MutableState<Boolean>,
    private val currentTitle: MutableState<String>,
    private val maxRetries: Int,
    private val handler: Handler,
    private val exoPlayer: ExoPlayer
) : Player.Listener {

    override fun onPlaybackStateChanged(state: Int) {
        when (state) {
            Player.STATE_BUFFERING -> {
                // Only the first buffering callback stamps the time, so a stall is measured from
                // its start.
                if (bufferingSince.element == 0L) bufferingSince.element = SystemClock.elapsedRealtime()
            }
            Player.STATE_READY -> {
                retries.element = 0
                bufferingSince.element = 0L
            }
            else -> bufferingSince.element = 0L
        }
        // IDLE also counts as loading, which covers the player before prepare and after an error.
        loading.value = state == Player.STATE_BUFFERING || state == Player.STATE_IDLE
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        mediaItem?.mediaMetadata?.title?.let { currentTitle.value = it.toString() }
    }

    override fun onPlayerError(error: PlaybackException) {
        // Once maxRetries errors pass without reaching READY, later errors schedule nothing.
        if (retries.element < maxRetries) {
            retries.element++
            // Linear backoff: one more second per retry, capped at 5 s.
            val backoff = (retries.element * 1000L).coerceAtMost(5000L)
            // With maxRetries 3, recoveries come after 1 s, 2 s and 3 s.
            handler.postDelayed({ exoPlayer.recover() }, backoff)
        }
    }
}
