/*
 * Gives a focusable element a TV-style focus cue: it scales up, gains a tinted fill and draws a
 * rounded border while focused. Local focus state, set by the focus callback, drives an animated
 * scale and a conditional highlight.
 */
package com.ralbeza.tv.ui.tv

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp

val TvFocusColor = Color(0xFF2DD4A0)

@Composable
fun Modifier.tvFocus(
    focusedScale: Float = 1.06f,
    cornerRadius: Int = 12,
): Modifier {
    // Remembered per call site, so each element using this modifier tracks its own focus.
    var focused by remember { mutableStateOf(false) }
    // Eases between 1 and focusedScale over 120 ms; with defaults, a focused element grows by 6
    // percent.
    val scale by animateFloatAsState(
        targetValue = if (focused) focusedScale else 1f,
        animationSpec = tween(durationMillis = 120),
        label = "tvFocusScale",
    )
    val shape = RoundedCornerShape(cornerRadius.dp)

    // Because graphicsLayer comes before the highlight modifiers, the scale also enlarges the fill
    // and border.
    return this
        .onFocusChanged { focused = it.isFocused }
        .graphicsLayer {
            scaleX = scale
            scaleY = scale
        }
        .then(
            if (focused) {
                // Clipping before background keeps the 14 percent tint inside the rounded corners.
                Modifier
                    .clip(shape)
                    .background(TvFocusColor.copy(alpha = 0.14f))
                    .border(
                        width = 3.dp,
                        color = TvFocusColor,
                        shape = shape,
                    )
            } else {
                Modifier
            },
        )
}
