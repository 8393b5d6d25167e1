/*
 * Detaches a lifecycle observer when its Compose effect ends, so the observer stops receiving
 * lifecycle events once the effect is gone.
 */
package com.ralbeza.tv.ui.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class PlayerLifecycleDisposableEffect(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
