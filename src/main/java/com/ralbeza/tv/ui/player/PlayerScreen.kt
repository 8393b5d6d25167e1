package com.ralbeza.tv.ui.player

import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.ralbeza.tv.di.Graph
import kotlin.jvm.internal.Ref

private const val MAX_RETRIES = 5
private const val STALL_MS = 15_000L

/** Reproductor a pantalla completa de [PlaybackQueue]; se libera al salir. */
@Composable
fun PlayerScreen() {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val handler = remember { Handler(Looper.getMainLooper()) }
    val retries = remember { Ref.IntRef() }
    val bufferingSince = remember { Ref.LongRef() }
    val loading = remember { mutableStateOf(true) }
    val currentTitle = remember { mutableStateOf(PlaybackQueue.items.getOrNull(PlaybackQueue.startIndex)?.title ?: "") }
    val exoPlayer = remember { ExoPlayer.Builder(context).build() }

    DisposableEffect(exoPlayer) {
        val listener = PlayerStateListener(retries, bufferingSince, loading, currentTitle, MAX_RETRIES, handler, exoPlayer)
        exoPlayer.addListener(listener)
        if (PlaybackQueue.isLive) handler.postDelayed(PlayerWatchdog(bufferingSince, STALL_MS, retries, MAX_RETRIES, handler, exoPlayer), 3_000L)
        PlayerDisposableEffect(handler, exoPlayer, listener)
    }
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE -> exoPlayer.pause()
                Lifecycle.Event.ON_RESUME -> exoPlayer.play()
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        PlayerLifecycleDisposableEffect(lifecycleOwner, observer)
    }
    val mediaItems by produceState<List<MediaItem>?>(null) {
        value = PlaybackQueue.items.map { item ->
            // Con probe (películas) el endpoint check decide el tipo antes de preparar.
            val mimeType = if (PlaybackQueue.probe) mimeTypeFor(Graph.repository.checkType(item.url)) ?: item.mimeType else item.mimeType
            MediaItem.Builder()
                .setUri(item.url)
                .setMimeType(mimeType)
                .setMediaMetadata(MediaMetadata.Builder().setTitle(item.title).build())
                .build()
        }
    }
    LaunchedEffect(mediaItems) {
        val items = mediaItems ?: return@LaunchedEffect
        exoPlayer.setMediaItems(items, PlaybackQueue.startIndex, C.TIME_UNSET)
        exoPlayer.playWhenReady = true
        exoPlayer.prepare()
    }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        AndroidView(factory = { PlayerView(it).apply { player = exoPlayer } }, modifier = Modifier.fillMaxSize())
        Text(currentTitle.value, modifier = Modifier.align(Alignment.TopStart).padding(24.dp), color = Color.White, style = MaterialTheme.typography.titleMedium)
        if (loading.value) CircularProgressIndicator(Modifier.align(Alignment.Center))
    }
}

/** Tipo del endpoint check → mime type de ExoPlayer; null si no lo conoce. */
private fun mimeTypeFor(type: String?): String? = when (type) {
    "hls", "m3u8" -> MimeTypes.APPLICATION_M3U8
    "mp4" -> MimeTypes.VIDEO_MP4
    "ts" -> MimeTypes.VIDEO_MP2T
    else -> null
}

/** Vuelve a cargar tras un error o un corte; un directo retoma desde el borde en vivo. */
internal fun ExoPlayer.recover() {
    if (PlaybackQueue.isLive) seekToDefaultPosition()
    prepare()
}
