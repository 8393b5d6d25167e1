/*
 * A self-rescheduling check that recovers a stalled live stream. It keeps running until the
 * handler's callbacks are removed, and its recoveries use up the same retries budget the error
 * path uses.
 */
package com.ralbeza.tv.ui.player

import android.os.Handler
import android.os.SystemClock
import androidx.media3.exoplayer.ExoPlayer
import kotlin.jvm.internal.Ref

internal class PlayerWatchdog(
    private val bufferingSince: Ref.LongRef,
    private val stallMs: Long,
    private val retries: Ref.IntRef,
    private val maxRetries: Int,
    private val handler: Handler,
    private val exoPlayer: ExoPlayer
) : Runnable {
    // Recovers a live stream stuck buffering longer than stallMs; re-checks every 3 s.
    override fun run() {
        if (PlaybackQueue.isLive && bufferingSince.element > 0L &&
            SystemClock.elapsedRealtime() - bufferingSince.element > stallMs &&
            retries.element < maxRetries
        ) {
            retries.element++
            bufferingSince.element = SystemClock.elapsedRealtime()
            exoPlayer.recover()
        }
        handler.postDelayed(this, 3_000L)
    }
}
