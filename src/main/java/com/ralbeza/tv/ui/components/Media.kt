/*
 * Renders media artwork and a title header with Jetpack Compose, plus a helper that builds the
 * header's meta line. PosterImage paints a brand gradient backdrop, then loads the URL with Coil
 * or, when the URL is null or blank, draws the brand logo scaled to the available box.
 * DetailHeader puts a fixed-width 2:3 PosterImage beside a text column, and buildMeta produces
 * text suited to its meta parameter.
 */
package com.ralbeza.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.ralbeza.tv.ui.theme.BrandLogo
import com.ralbeza.tv.ui.theme.BrandGradientEnd
import com.ralbeza.tv.ui.theme.BrandGradientStart

@Composable
fun PosterImage(url: String?, contentDescription: String?, modifier: Modifier = Modifier, crop: Boolean = true) {
    // BoxWithConstraints exposes maxWidth and maxHeight, which the logo fallback needs for its
    // size.
    BoxWithConstraints(
        modifier = modifier.background(
            Brush.linearGradient(
                listOf(BrandGradientStart.copy(alpha = 0.30f), BrandGradientEnd.copy(alpha = 0.50f)),
            ),
        ),
        contentAlignment = Alignment.Center,
    ) {
        if (!url.isNullOrBlank()) {
            // With crop the image fills and is cut to the box; without it the whole image fits
            // inside a 6dp inset, leaving the gradient visible as a frame.
            AsyncImage(
                model = url,
                contentDescription = contentDescription,
                modifier = if (crop) Modifier.matchParentSize() else Modifier.matchParentSize().padding(6.dp),
                contentScale = if (crop) ContentScale.Crop else ContentScale.Fit,
            )
        } else {
            // For a 132dp by 198dp box the logo is 132 × 0.42 = 55.44dp.
            BrandLogo(size = minOf(maxWidth, maxHeight) * 0.42f)
        }
    }
}

@Composable
fun DetailHeader(imageUrl: String?, title: String, subtitle: String?, meta: String?, modifier: Modifier = Modifier, content: (@Composable () -> Unit)? = null) {
    Row(modifier = modifier.fillMaxWidth().padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
        // A 132dp width with a 2:3 ratio gives a 198dp tall poster, and crop = false keeps the
        // full artwork visible.
        PosterImage(imageUrl, title, modifier = Modifier.width(132.dp).aspectRatio(2f / 3f).clip(RoundedCornerShape(12.dp)), crop = false)
        // weight(1f) gives the column all width left after the poster and the 16dp gap.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, maxLines = 3, overflow = TextOverflow.Ellipsis)
            if (!subtitle.isNullOrBlank()) Text(subtitle, modifier = Modifier.padding(top = 4.dp), style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary)
            if (!meta.isNullOrBlank()) Text(meta, modifier = Modifier.padding(top = 10.dp), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 6, overflow = TextOverflow.Ellipsis)
            // The spacer is only added with content, so a header without content has no trailing
            // gap.
            if (content != null) {
                Spacer(Modifier.height(14.dp))
                content()
            }
        }
    }
}

/**
 * Blank or null fields are skipped, so rating "8.1", genre null and extra "2019" yield "⭐ 8.1  ·
 * 2019".
 */
fun buildMeta(rating: String?, genre: String?, extra: String? = null): String? {
    val parts = buildList {
        if (!rating.isNullOrBlank()) add("⭐ $rating")
        if (!genre.isNullOrBlank()) add(genre)
        if (!extra.isNullOrBlank()) add(extra)
    }.joinToString("  ·  ")
    // With no fields the join is empty, so null is returned and DetailHeader omits the meta text.
    return parts.ifBlank { null }
}
