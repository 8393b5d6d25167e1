/*
 * Shows the details of one series and its episodes, and hands a chosen episode to the player. The
 * screen asks the view model to load the series by id, then draws a header, an optional error with
 * a retry button, a row of season chips and the episode list, all read from the view model's
 * state. Picking a season goes through the view model, which supplies the episodes to show.
 * Tapping an episode fills the shared PlaybackQueue before calling onPlay, so the player finds the
 * queue already set.
 */
package com.ralbeza.tv.ui.series

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.ralbeza.tv.data.api.Episode
import com.ralbeza.tv.ui.components.BrandButton
import com.ralbeza.tv.ui.components.BrandChip
import com.ralbeza.tv.ui.components.DetailHeader
import com.ralbeza.tv.ui.components.PosterImage
import com.ralbeza.tv.ui.components.buildMeta
import com.ralbeza.tv.ui.player.PlaybackQueue
import com.ralbeza.tv.ui.tv.tvFocus

/**
 * Draws a back bar, an error block when needed, the header, and then either a spinner or the
 * seasons and episodes; the title passed in stands in for the name until info arrives.
 */
@Composable
fun SeriesDetailScreen(
    seriesId: Int,
    title: String,
    onPlay: () -> Unit,
    onBack: () -> Unit,
    vm: SeriesDetailViewModel = viewModel(),
) {
    // Keyed on seriesId, so loading runs again only when the id changes, not on every
    // recomposition.
    LaunchedEffect(seriesId) { vm.load(seriesId) }

    Column(Modifier.fillMaxSize().statusBarsPadding().padding(16.dp)) {
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            Text("Serie", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.titleMedium)
            TextButton(onClick = onBack, Modifier.align(Alignment.CenterEnd).tvFocus(1.04F, 20)) { Text("Volver") }
        }

        // The error block sits above the header, and the header still draws below it; retry calls
        // load again with the same id.
        vm.error?.let {
            Column(
                Modifier.fillMaxWidth().padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(it, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center)
                BrandButton("Reintentar", onClick = { vm.load(seriesId) }, modifier = Modifier.padding(top = 8.dp))
            }
        }

        val info = vm.info
        // Each field is null-safe because info is null before the first load; meta shows
        // "Cargando…" only while loading and the plot is missing.
        DetailHeader(
            imageUrl = info?.poster,
            title = info?.name ?: title,
            subtitle = buildMeta(info?.rating, info?.genre),
            meta = info?.plot ?: if (vm.loading) "Cargando…" else null,
        )

        if (vm.loading) {
            Box(Modifier.fillMaxWidth().padding(top = 24.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            // Ends the Column early, so no season chips or episodes are drawn while loading.
            return@Column
        }

        // Se muestra el row también con UNA temporada.
        if (vm.seasons.isNotEmpty()) {
            LazyRow(
                Modifier.fillMaxWidth().padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The season value itself is the key, so each season in the list must be unique,
                // or LazyRow rejects the repeated key.
                items(vm.seasons, key = { it }) { season ->
                    BrandChip(
                        "Temporada $season",
                        selected = vm.selectedSeason == season,
                        onClick = { vm.selectSeason(season) },
                    )
                }
            }
        }

        // Read on each recomposition, so the list follows whatever season the view model has
        // selected.
        val episodes = vm.currentEpisodes()
        LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Episode ids are the keys and must be unique within the list.
            itemsIndexed(episodes, key = { _, ep -> ep.id }) { index, ep ->
                // Card con onClick = clickable (focusable).
                Card(
                    onClick = {
                        PlaybackQueue.set(
                            episodes.map { PlaybackQueue.Item(epLabel(it), vm.episodeUrl(it)) },
                            startIndex = index,
                            isLive = false,
                        )
                        onPlay()
                    },
                    modifier = Modifier.fillMaxWidth().tvFocus(),
                    colors = CardDefaults.cardColors(containerColor = Color.Transparent),
                    elevation = CardDefaults.cardElevation(0.dp),
                ) {
                    Row(
                        Modifier.padding(10.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        PosterImage(
                            url = ep.image,
                            contentDescription = epLabel(ep),
                            modifier = Modifier.width(128.dp).aspectRatio(16F / 9F).clip(RoundedCornerShape(8.dp)),
                        )
                        // The weight gives the text column whatever width is left after the 128dp
                        // thumbnail and the 12dp gap.
                        Column(Modifier.weight(1F).align(Alignment.CenterVertically)) {
                            Text(epLabel(ep), style = MaterialTheme.typography.bodyLarge, maxLines = 2, overflow = TextOverflow.Ellipsis)
                            ep.duration?.let {
                                Text(it, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium, modifier = Modifier.padding(top = 2.dp))
                            }
                            ep.plot?.let {
                                Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall, maxLines = 3, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 4.dp))
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Nombre legible del episodio; si el título falta, es largo o trae URLs, imágenes o atributos, usa "Episodio N". */
private fun epLabel(ep: Episode): String {
    // Trimming comes first, so surrounding spaces do not count toward the 70-character limit and
    // are not shown.
    val t = ep.title?.trim()
    val valid = !t.isNullOrBlank()
        && t.length <= 70
        && !t.contains(".jpg", true)
        && !t.contains("group-title", true)
        && !t.contains("http", true)
        && !t.contains(",center", true)
    // A title of " Piloto " with number 1 gives "E1 · Piloto"; a title containing "http" or longer
    // than 70 characters gives "Episodio 1".
    return if (valid) "E${ep.number} · $t" else "Episodio ${ep.number}"
}
