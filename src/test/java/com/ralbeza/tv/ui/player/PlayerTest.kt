package com.ralbeza.tv.ui.player

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.mutableStateOf
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.compose.ui.test.onNodeWithText
import com.ralbeza.tv.AppTest
import com.ralbeza.tv.PanelStub
import com.ralbeza.tv.di.Graph
import java.time.Duration
import kotlin.jvm.internal.Ref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1200dp")
class PlayerTest : AppTest() {

    private fun playerView(): PlayerView? = onActivity { find(it.window.decorView) }

    private fun find(view: View): PlayerView? = view as? PlayerView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }

    private fun waitForRequest(path: String) = rule.waitUntil(15_000) { PanelStub.requests.any { it == "GET $path" } }

    @Test fun channelPlaysItsCategoryInThePlayerAndBackReleasesIt() {
        launchLoggedIn()
        click("Noticias")
        waitForText("Canal Ciudad")
        click("Canal Ciudad")
        waitForRequest("/live/ana/ana123/102.m3u8")
        val player = playerView()!!.player!!
        assertEquals(2, player.mediaItemCount)
        assertEquals(1, player.currentMediaItemIndex)
        assertEquals("Canal Ciudad", player.mediaMetadata.title.toString())
        rule.onNodeWithText("Canal Ciudad").assertExists()
        rule.waitUntil(15_000) { PanelStub.requests.any { it.startsWith("GET /live/ana/ana123/102_") } }
        onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitForText("Noticias 24")
        assertNull(playerView())
        val asked = PanelStub.requests.size
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        Thread.sleep(3_000)
        assertEquals(emptyList<String>(), PanelStub.requests.drop(asked))
    }

    @Test fun moviePlayProbesTheTypeFirstAndUsesIt() {
        launchLoggedIn()
        click("Cine")
        waitForText("El Último Tren")
        click("El Último Tren")
        waitForText("▶  Reproducir")
        click("▶  Reproducir")
        waitForRequest("/movie/ana/ana123/501.mp4")
        val requests = PanelStub.requests.toList()
        assertTrue(requests.indexOf("GET /movie/ana/ana123/501.mp4?check=1") in 0 until requests.indexOf("GET /movie/ana/ana123/501.mp4"))
        assertEquals("video/mp4", playerView()!!.player!!.currentMediaItem!!.localConfiguration!!.mimeType)
    }

    @Test fun errorsRetryWithLinearBackoffUpToTheBudgetAndReadyRestoresIt() {
        val handler = Handler(Looper.getMainLooper())
        val player = ExoPlayer.Builder(Graph.appContext).build()
        val retries = Ref.IntRef()
        val loading = mutableStateOf(false)
        val listener = PlayerStateListener(retries, Ref.LongRef(), loading, mutableStateOf(""), 3, handler, player)
        val looper = shadowOf(Looper.getMainLooper())
        val error = PlaybackException("x", null, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED)
        listOf(1_000L, 2_000L, 3_000L).forEach { backoff ->
            listener.onPlayerError(error)
            assertEquals(Duration.ofMillis(backoff), looper.nextScheduledTaskTime.minusMillis(SystemClock.uptimeMillis()))
            looper.idleFor(Duration.ofMillis(backoff))
        }
        listener.onPlayerError(error)
        assertEquals(3, retries.element)
        assertTrue(looper.isIdle)
        listener.onPlaybackStateChanged(Player.STATE_BUFFERING)
        assertTrue(loading.value)
        listener.onPlaybackStateChanged(Player.STATE_READY)
        assertFalse(loading.value)
        assertEquals(0, retries.element)
        player.release()
    }

    @Test fun watchdogRecoversAStalledLiveStreamOncePerStallWithinTheBudget() {
        val handler = Handler(Looper.getMainLooper())
        val player = ExoPlayer.Builder(Graph.appContext).build()
        val retries = Ref.IntRef()
        val since = Ref.LongRef()
        val watchdog = PlayerWatchdog(since, 15_000L, retries, 2, handler, player)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        PlaybackQueue.single("Canal", "https://streaming.example/live/ana/ana123/101.m3u8", isLive = true)
        since.element = SystemClock.elapsedRealtime() - 16_000L
        watchdog.run()
        assertEquals(1, retries.element)
        assertEquals(SystemClock.elapsedRealtime(), since.element)
        watchdog.run()
        assertEquals(1, retries.element)
        since.element = SystemClock.elapsedRealtime() - 16_000L
        watchdog.run()
        watchdog.run()
        since.element = SystemClock.elapsedRealtime() - 16_000L
        watchdog.run()
        assertEquals(2, retries.element)
        PlaybackQueue.single("Película", "https://streaming.example/movie/ana/ana123/501.mp4")
        retries.element = 0
        watchdog.run()
        assertEquals(0, retries.element)
        handler.removeCallbacksAndMessages(null)
        player.release()
    }
}
