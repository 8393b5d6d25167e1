/*
 * Shows a movie's detail page for one vodId. It asks the view model to load that movie's info,
 * then shows a header with the poster, title, metadata and synopsis, plus a play button. Until
 * info arrives, the passed-in name is used as the title and the synopsis area shows a loading or
 * empty message. Pressing play first passes the id, title and ext to the view model, then calls
 * onPlay.
 */
package com.ralbeza.tv.ui.movie

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ralbeza.tv.ui.components.BrandButton
import com.ralbeza.tv.ui.components.DetailHeader
import com.ralbeza.tv.ui.components.buildMeta
import com.ralbeza.tv.ui.tv.tvFocus

@Composable
fun MovieDetailScreen(
    vodId: Int,
    name: String,
    ext: String,
    onPlay: () -> Unit,
    onBack: () -> Unit,
    vm: MovieDetailViewModel = viewModel(),
) {
    // Keyed on vodId, so load runs when the screen first appears and again only if vodId changes,
    // not on every recomposition.
    LaunchedEffect(vodId) { vm.load(vodId) }
    val info = vm.info

    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
    ) {
        Box(Modifier.fillMaxWidth()) {
            Text("Película", style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.primary)
            TextButton(
                onClick = onBack,
                modifier = Modifier.align(Alignment.CenterEnd).tvFocus(1.04f, 20),
            ) { Text("Volver") }
        }

        // The spinner shows only while nothing has loaded yet; a reload with info already present
        // keeps the old content without a spinner.
        if (vm.loading && info == null) {
            Box(Modifier.fillMaxWidth().padding(top = 40.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }

        // The synopsis line falls back to "Cargando…" while loading, and to the no-description
        // text once loading ends with no synopsis.
        DetailHeader(
            imageUrl = info?.poster,
            title = info?.name ?: name,
            subtitle = buildMeta(info?.rating, info?.genre, info?.duration),
            meta = info?.synopsis ?: if (vm.loading) "Cargando…" else "Sin descripción disponible.",
            content = {
                BrandButton(
                    label = "▶  Reproducir",
                    onClick = remember(vm, vodId, info, name, ext, onPlay) {
                        {
                            // The surrounding remember is keyed on info and name, so the lambda is
                            // rebuilt with the current title rather than keeping an old one.
                            vm.preparePlay(vodId, info?.name ?: name, ext)
                            onPlay()
                        }
                    },
                )
            },
        )
    }
}
