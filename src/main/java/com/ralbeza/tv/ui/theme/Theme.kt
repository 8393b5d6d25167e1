/*
 * Builds the app's visual frame: a dark Material 3 color scheme applied through RalbezaTheme, plus
 * AppBackground, which fills the screen with a near-black tone and two radial glows. AppBackground
 * measures its constraints to place and size the glows, then draws the caller's content over them.
 * The two composables are independent and can be nested in either order.
 */
package com.ralbeza.tv.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Dark scheme only; any role not listed keeps the default from darkColorScheme.
 */
private val RalbezaColors = darkColorScheme(
    primary = Color(0xFF7184FF),
    onPrimary = Color.White,
    primaryContainer = Color(0xFF2A3170),
    onPrimaryContainer = Color(0xFFE4E9F7),
    secondary = Color(0xFF2DD4A0),
    onSecondary = Color(0xFF06251C),
    background = Color(0xFF06080D),
    onBackground = Color(0xFFE4E9F7),
    surface = Color(0xFF0C1020),
    onSurface = Color(0xFFE4E9F7),
    surfaceVariant = Color(0xFF121834),
    onSurfaceVariant = Color(0xFF7A91B0),
    error = Color(0xFFF43F5E),
    onError = Color.White,
    outline = Color(0xFF46607C),
)

val BrandGradientStart = Color(0xFF818CF8)
val BrandGradientEnd = Color(0xFF4338CA)
val BrandTextTop = Color(0xFFE4E9F7)

@Composable
fun AppBackground(content: @Composable BoxScope.() -> Unit) {
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF060812)),
    ) {
        // Gradient offsets and radii are in pixels, so they are computed as fractions of the
        // measured size. On 1920x1080 the first glow is centered at (960, 21.6) with radius 1824.
        val w = constraints.maxWidth.toFloat()
        val h = constraints.maxHeight.toFloat()
        // Two soft radial glows fading into the transparent background tone
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(
                    Brush.radialGradient(
                        colors = listOf(Color(0x552E3A8C), Color(0x00060812)),
                        center = Offset(w * 0.5f, h * 0.02f),
                        radius = w * 0.95f,
                    ),
                ),
        )
        // Second, fainter glow toward the lower right, painted over the first; both fade to a
        // fully transparent stop.
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(
                    Brush.radialGradient(
                        colors = listOf(Color(0x22323C7A), Color(0x00060812)),
                        center = Offset(w * 0.85f, h * 0.85f),
                        radius = w * 0.8f,
                    ),
                ),
        )
        // Content is emitted last so it draws above both glow layers.
        content()
    }
}

/**
 * Only the color scheme is overridden; typography and shapes stay at the MaterialTheme defaults.
 */
@Composable
fun RalbezaTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = RalbezaColors,
        content = content,
    )
}
