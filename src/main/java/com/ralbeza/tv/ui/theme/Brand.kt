/*
 * Draws the brand mark with Compose: a gradient badge with a white play triangle, a gradient text
 * wordmark, and a row that combines both. BrandBar passes its two sizes straight through, so the
 * logo and the text scale independently.
 */
package com.ralbeza.tv.ui.theme

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Badge "play" con el degradado de la marca. */
@Composable
fun BrandLogo(size: Dp = 40.dp) {
    Canvas(Modifier.size(size)) {
        // Every coordinate scales from the shorter side, which equals both sides under
        // Modifier.size.
        val s = this.size.minDimension
        drawRoundRect(
            brush = Brush.linearGradient(listOf(BrandGradientStart, BrandGradientEnd)),
            cornerRadius = CornerRadius(s * 0.2857143f, s * 0.2857143f),
        )
        // Shapes use a 28-unit grid: at s = 56 px, k = 2, so the triangle spans x 22–42 and y
        // 16–40, and the corner radius 0.2857143·s is 8 units (16 px).
        val k = s / 28f
        val play = Path().apply {
            moveTo(11f * k, 8f * k)
            lineTo(21f * k, 14f * k)
            lineTo(11f * k, 20f * k)
            close()
        }
        drawPath(play, Color.White.copy(alpha = 0.96f))
    }
}

/** Wordmark "Ralbeza TV" con degradado texto (brandTextTop → primario). */
@Composable
fun BrandWordmark(fontSize: Int = 26) {
    // The second gradient color comes from MaterialTheme, so the wordmark follows the current
    // theme's primary color.
    Text(
        "Ralbeza TV",
        style = TextStyle(
            brush = Brush.linearGradient(listOf(BrandTextTop, MaterialTheme.colorScheme.primary)),
            fontSize = fontSize.sp,
            fontWeight = FontWeight.ExtraBold,
        ),
    )
}

/** Logo + wordmark en una fila. */
@Composable
fun BrandBar(logoSize: Dp = 40.dp, wordmarkSize: Int = 26) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        BrandLogo(logoSize)
        BrandWordmark(wordmarkSize)
    }
}
