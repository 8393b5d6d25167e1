/*
 * Tears down a player when its Compose effect ends. Pending handler callbacks are dropped first,
 * so none runs against the player after it is released.
 */
package com.ralbeza.tv.ui.player

import android.os.Handler
import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

internal class PlayerDisposableEffect(
    private val handler: Handler,
    private val exoPlayer: ExoPlayer,
    private val listener: Player.Listener
) : DisposableEffectResult {
    override fun dispose() {
        handler.removeCallbacksAndMessages(null)
        exoPlayer.removeListener(listener)
        exoPlayer.release()
    }
}
